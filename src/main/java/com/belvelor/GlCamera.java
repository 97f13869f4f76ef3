/*
 * Runs the camera in preview-callback mode. start opens the camera once, reads the preview size
 * and display rotation, and begins frame delivery. onPreviewFrame decodes each NV21 frame into an
 * ARGB bitmap, rotates it and stores it in frame. init must run before start, since start reports
 * readiness and each frame is drawn into the view that init looks up. Zoom, auto save and release
 * all act on the same Camera, which release frees and start reopens.
 */
package com.belvelor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * The frame back end. Each preview frame becomes a bitmap, turned for the display, shown in an
 * ImageView and kept for takePicture. With an auto record value, the current frame is saved every
 * that many seconds while previewing.
 */
public class GlCamera implements Camera.PreviewCallback {
    private final Activity activity;
    /**
     * Bound to the main looper, so autoSave runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    private int autoRecordValue;
    private CameraReadyListener readyListener;
    private Camera camera;
    private Camera.Size previewSize;
    private int rotation;
    private Bitmap frame;

    /**
     * It posts itself again after each run, so saves repeat until stopPreview or start removes it.
     * It skips the save while no frame has arrived.
     */
    private final Runnable autoSave = new Runnable() {
        @Override
        public void run() {
            if (frame != null) {
                ImageUtils.saveImage(activity, takePicture());
            }
            // For example, an auto record value of 5 reposts every 5000 ms.
            handler.postDelayed(this, autoRecordValue * 1000L);
        }
    };

    public GlCamera(Activity activity) {
        this.activity = activity;
    }

    public void init(int imageViewId, int layoutId, int autoRecordValue, CameraReadyListener readyListener) {
        this.imageView = activity.findViewById(imageViewId);
        this.autoRecordValue = autoRecordValue;
        this.readyListener = readyListener;
    }

    public void start() {
        if (camera == null) {
            camera = Camera.open(CameraApi.getCameraId());
        }
        // Frames are decoded against this size, taken from the camera's parameters at each start.
        previewSize = camera.getParameters().getPreviewSize();
        rotation = CameraApi.getDisplayOrientation(activity);
        camera.setPreviewCallback(this);
        camera.startPreview();
        readyListener.onCameraReady();
        // Removing first keeps a second start from running two save loops.
        handler.removeCallbacks(autoSave);
        // A value of 0 or less turns auto saving off.
        if (autoRecordValue > 0) {
            handler.postDelayed(autoSave, autoRecordValue * 1000L);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(data, previewSize.width, previewSize.height),
                previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        // createBitmap with a matrix gives a new bitmap sized to the rotated bounds, so at 90 or
        // 270 degrees width and height swap; filter true smooths it.
        frame = Bitmap.createBitmap(bitmap, 0, 0, previewSize.width, previewSize.height, matrix, true);
        imageView.setImageBitmap(frame);
    }

    /**
     * A copy of the last frame.
     */
    public Bitmap takePicture() {
        // A copy, so later frames do not change what the caller holds. frame is null until the
        // first preview frame, which is why autoSave checks it.
        return frame.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Sets the zoom, kept within 0 and the camera's maximum.
     */
    public void setZoom(int level) {
        Camera.Parameters params = camera.getParameters();
        // For example, with a maximum of 30, level 45 becomes 30 and level -3 becomes 0.
        params.setZoom(Math.max(0, Math.min(level, params.getMaxZoom())));
        camera.setParameters(params);
    }

    public void adjustZoom(int delta) {
        // Steps from the camera's current zoom, and the clamp in setZoom absorbs any overshoot.
        setZoom(camera.getParameters().getZoom() + delta);
    }

    public Camera getCamera() {
        return camera;
    }

    public void stopPreview() {
        // The save loop stops with the preview, so nothing is saved while paused.
        handler.removeCallbacks(autoSave);
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void release() {
        stopPreview();
        if (camera != null) {
            // The callback is cleared before release, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * A full reopen, which picks up a changed CameraController.useFrontCamera through getCameraId.
     */
    public void restart() {
        release();
        start();
    }

    /**
     * NV21 holds a full-size luma plane followed by interleaved V and U at half resolution.
     */
    private static int[] nv21ToArgb(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * width + x] & 0xff;
                // x & ~1 rounds x down to even, so each 2 by 2 block shares one V,U pair. For
                // example, in a 4 by 2 image, pixel (3, 1) reads luma at 7 and its pair at 8 + 0 +
                // 2 = 10, with V at 10 and U at 11.
                int chroma = width * height + (y / 2) * width + (x & ~1);
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                // These are the usual full-range YUV to RGB coefficients; results outside 0 to 255
                // are clamped.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                // Packs opaque alpha and 8 bits per channel, the int layout that createBitmap
                // reads for ARGB_8888.
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
