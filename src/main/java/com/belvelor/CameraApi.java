/*
 * Owns an android.hardware.Camera. start opens it once, turns and attaches the preview, turns on
 * face detection where the hardware has it, and reports readiness. Each detection callback swaps a
 * freshly drawn overlay into the ImageView and passes the face count to the FaceListener.
 * stopPreview halts preview and detection but keeps the camera; stop and release also free it, so
 * the next start reopens it. Which camera opens and whether boxes are mirrored both follow the
 * static CameraController.useFrontCamera, read on every call.
 */
package com.belvelor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

/**
 * The native camera back end. It previews on a SurfaceView and draws the boxes of the faces that
 * the camera detects on a transparent bitmap of the layout's size, shown over the preview.
 */
public class CameraApi implements Camera.FaceDetectionListener {
    private final Activity activity;
    private final SurfaceView preview;
    private final View layout;
    private final ImageView overlay;
    private final FaceListener faceListener;
    private final CameraReadyListener readyListener;
    private final Paint paint = new Paint();
    private Camera camera;
    /**
     * The newest overlay; start makes a blank one if none exists, so after the first start
     * getLastBitmap is never null.
     */
    private Bitmap lastBitmap;
    private int rotation;

    public CameraApi(Activity activity, int previewId, int layoutId, int overlayId,
                     FaceListener faceListener, CameraReadyListener readyListener) {
        this.activity = activity;
        this.preview = activity.findViewById(previewId);
        this.layout = activity.findViewById(layoutId);
        this.overlay = activity.findViewById(overlayId);
        this.faceListener = faceListener;
        this.readyListener = readyListener;
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    /**
     * Opens the camera unless it is open, previews on the SurfaceView and starts face detection.
     */
    public void start() {
        // The camera survives stopPreview, so resuming after a pause reuses it and only sets up
        // the preview again.
        if (camera == null) {
            camera = Camera.open(getCameraId());
            camera.setErrorCallback(new CameraErrorLogger());
            camera.setFaceDetectionListener(this);
        }
        // Read on each start, so a display that turned while paused is picked up.
        rotation = getDisplayOrientation(activity);
        camera.setDisplayOrientation(rotation);
        // If the holder cannot be attached, the error is logged and startPreview still runs.
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            Log.e("CameraApi", "Unable to show the preview", e);
        }
        camera.startPreview();
        // getMaxNumDetectedFaces is 0 on hardware without face detection, where startFaceDetection
        // throws.
        if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
        // The layout may not be measured yet here, so this blank overlay can be 1 by 1.
        if (lastBitmap == null) {
            lastBitmap = newOverlayBitmap();
        }
        // Readiness is reported even when the preview display failed to attach.
        readyListener.onCameraReady();
    }

    /**
     * Face rectangles run from -1000 to 1000 on the sensor; they are mirrored for the front
     * camera, turned for the display and scaled to the layout.
     */
    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        // A new bitmap on each callback means no box from an earlier frame lingers, and an empty
        // faces array leaves a blank overlay.
        Bitmap bitmap = newOverlayBitmap();
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // Mirroring comes first, about the sensor's centre, so the rotation and scale act on the
        // mirrored box.
        matrix.setScale(CameraController.useFrontCamera ? -1 : 1, 1);
        matrix.postRotate(getRotation());
        // For example, on a 1000 by 2000 overlay with no rotation, the sensor point (500, -500)
        // scales to (250, -500), and the translation then moves it to (750, 500).
        matrix.postScale(bitmap.getWidth() / 2000f, bitmap.getHeight() / 2000f);
        matrix.postTranslate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        for (Camera.Face face : faces) {
            RectF rect = new RectF(face.rect);
            matrix.mapRect(rect);
            canvas.drawRect(rect, paint);
        }
        overlay.setImageBitmap(bitmap);
        lastBitmap = bitmap;
        faceListener.onFacesDetected(faces.length);
    }

    public Bitmap getLastBitmap() {
        return lastBitmap;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * The degrees that the preview is turned by for the display, read once per start.
     */
    public int getRotation() {
        return rotation;
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopFaceDetection();
            camera.stopPreview();
        }
    }

    /**
     * Stops and lets go of the camera, so start() opens it again.
     */
    public void stop() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Same as stop, giving this back end the release call that GlCamera and GlRecorder also have.
     */
    public void release() {
        stop();
    }

    /**
     * Math.max keeps both sides at least 1, since createBitmap rejects a zero size before the
     * layout is measured.
     */
    private Bitmap newOverlayBitmap() {
        return Bitmap.createBitmap(Math.max(1, layout.getWidth()), Math.max(1, layout.getHeight()),
                Bitmap.Config.ARGB_8888);
    }

    /**
     * The front or the back camera, as CameraController.useFrontCamera asks.
     */
    static int getCameraId() {
        int facing = CameraController.useFrontCamera
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera with the wanted facing; if none matches, camera 0 is used,
        // whichever way it faces.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Display rotation 0 to 3 becomes degrees; a front camera mirrors, so its sum is negated.
     * Example: a back sensor at 90 with display rotation 1 gives (90 - 90 + 360) % 360 = 0; a
     * front sensor at 270 with rotation 0 gives (360 - 270) % 360 = 90.
     */
    static int getDisplayOrientation(Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
