/*
 * Starts CameraActivity under Robolectric with only a back camera registered, then prints the
 * title and walks the decor view tree depth first, one indented line per view with its id name,
 * size, visibility and any text.
 */
package com.belvelor;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CameraStandIn;

/**
 * Starts the app in its host: Robolectric runs CameraActivity on the camera stand-in and prints
 * what the screen holds. Not part of the suite: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class AppStart {
    @Test
    public void start() {
        // Registered before setupActivity, because the activity opens a camera while it is being
        // set up.
        CameraActivityTest.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view without an id has View.NO_ID, which is -1 and has no entry name, so only positive
        // ids are looked up.
        String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x"
                + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " hidden") + text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
