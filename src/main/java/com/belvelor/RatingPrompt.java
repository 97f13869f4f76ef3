/*
 * Two static steps: prepare builds a store intent from the context's package name, and show opens
 * a ConfirmDialog that starts that intent on confirm. prepare must run first, since show uses
 * whatever the static field holds.
 */
package com.belvelor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app and opens its store page when they confirm.
 */
public class RatingPrompt {

    /**
     * Shared across all calls and contexts; null until prepare runs.
     */
    private static Intent storeIntent;

    public static void prepare(final Context context) {
        // The market scheme is handled by a store app; startActivity throws if none is installed.
        storeIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
    }

    public static void show(final Context context) {
        ConfirmDialog.show(context, R.drawable.rating_image, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                context.startActivity(storeIntent);
            }
        });
    }
}
