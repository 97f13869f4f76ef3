/*
 * onResume and onPause never call GLSurfaceView's own methods, which resume and pause its
 * rendering thread, and no renderer is ever set, so nothing is drawn; they open and release the
 * camera instead.
 */
package org.wysaid.view;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the GL camera renderer and video recorder of org.wysaid, which is not served. It
 * holds an android.hardware.Camera with the members that GlRecorder calls, and does no rendering
 * or encoding: a recording is an empty file at the given path.
 */
public class CameraRecordGLSurfaceView extends GLSurfaceView {

    public interface OnCreateCallback {
        void createOver(boolean success);
    }

    /** Holds the open camera device. */
    public static class CameraInstance {
        private Camera camera;

        public Camera getCameraDevice() {
            return camera;
        }
    }

    private final CameraInstance cameraInstance = new CameraInstance();
    private OnCreateCallback onCreateCallback;
    private boolean recording;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        onCreateCallback = callback;
    }

    public CameraInstance cameraInstance() {
        return cameraInstance;
    }

    /** Opens the back camera and starts its preview. */
    @Override
    public void onResume() {
        if (cameraInstance.camera == null) {
            cameraInstance.camera = Camera.open();
        }
        cameraInstance.camera.startPreview();
        if (onCreateCallback != null) {
            onCreateCallback.createOver(true);
        }
    }

    /** Stops the preview and lets the camera go. */
    @Override
    public void onPause() {
        if (cameraInstance.camera != null) {
            cameraInstance.camera.stopPreview();
            cameraInstance.camera.release();
            cameraInstance.camera = null;
        }
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized void startRecording(String filename) {
        try {
            recording = new File(filename).createNewFile();
        } catch (IOException e) {
            recording = false;
        }
    }

    public synchronized void endRecording() {
        recording = false;
    }
}
