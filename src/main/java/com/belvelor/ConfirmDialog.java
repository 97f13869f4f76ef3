/*
 * Shows a SweetAlert dialog with a caller-supplied drawable and with title and button text from
 * string resources. Pressing confirm runs the callback, if one was given, and then cancels the
 * dialog.
 */
package com.belvelor;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class ConfirmDialog
{
    public static void show(final Context context,final int imageReference, final ConfirmCallback callback)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.custom_confirm_view, null);
        layout.findViewById(R.id.image);

        // setCustomImage receives the drawable resource id passed in as imageReference.
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        dialog = dialog.setCustomImage(imageReference)
                .setTitleText(context.getString(R.string.confirm_text))
                .setConfirmText(context.getString(R.string.confirm_button_text))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        // A null callback is allowed; the dialog still closes on confirm.
                        if(callback != null) {

                            callback.onConfirm();
                        }
                        // Cancel runs after the callback, so the dialog is still open while
                        // onConfirm executes.
                        sDialog.cancel();
                    }
                });

        dialog.show();
    }

    public interface ConfirmCallback
    {
        void onConfirm();
    }

}
