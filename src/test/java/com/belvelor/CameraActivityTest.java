package com.belvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import stubs.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class CameraActivityTest {

    /** CameraActivity whose resources answer the given camera_type and auto_record. */
    public static class TypedActivity extends CameraActivity {
        static int cameraType = 1;
        static boolean autoRecord = false;
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        return id == R.integer.camera_type ? cameraType : super.getInteger(id);
                    }

                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.auto_record ? autoRecord : super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    @Before
    public void addCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static File[] pictures(CameraActivity activity) {
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    }

    @Test
    public void captureButtonSavesHalfSizePhoto() {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        activity.findViewById(R.id.capture).performClick();

        File[] saved = pictures(activity);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals(480, options.outWidth);
        assertEquals(640, options.outHeight);
    }
}
