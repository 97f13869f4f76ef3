/*
 * A ViewGroup that owns one SurfaceView child, added in the constructor, and stretches every child
 * to fill it. start hands that surface to a Mobile Vision CameraSource, then passes the preview
 * size and facing to a GraphicOverlay so its boxes line up. stop halts the source only if one was
 * started. getCamera reaches the Camera inside the source through reflection.
 */
package com.camerazoom.enargeobj.camera.facedetectvision.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Shows a CameraSource's preview on a SurfaceView; the GraphicOverlay is laid over it as a child.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    /**
     * Starts the source on the surface and gives the overlay the preview size, upright in
     * portrait, and the camera's facing.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        // If this throws IOException, the overlay keeps its earlier size and facing.
        cameraSource.start(surfaceView.getHolder());
        Size size = cameraSource.getPreviewSize();
        int width = size.getWidth();
        int height = size.getHeight();
        // For example, a 1280 by 720 preview in portrait reaches the overlay as 720 wide and 1280
        // high, matching the upright view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = size.getHeight();
            height = size.getWidth();
        }
        overlay.setCameraInfo(width, height, cameraSource.getCameraFacing());
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * CameraSource keeps its Camera private, so it is found by its type.
     */
    public Camera getCamera() {
        // Takes the first declared field of type Camera; if none exists or it cannot be read, the
        // result is null.
        for (Field field : CameraSource.class.getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                // setAccessible lifts the private access check for this Field object.
                field.setAccessible(true);
                try {
                    return (Camera) field.get(cameraSource);
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets the whole area, so the overlay's coordinates match the preview's.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
