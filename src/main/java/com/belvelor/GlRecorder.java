/*
 * Wraps a CameraRecordGLSurfaceView, whose own camera does the capture. setViews must run before
 * start: start resumes the view, and the create callback that setViews installs sizes the SeekBar
 * and reports readiness. getCamera reaches through the view to the device on every call.
 */
package com.belvelor;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.SeekBar;

import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * The recording back end. The GL view holds the camera; a first takePicture starts a clip in the
 * pictures folder and the next one ends it. The SeekBar sets the zoom.
 */
public class GlRecorder {
    private final Activity activity;
    private CameraReadyListener readyListener;
    private CameraRecordGLSurfaceView glView;
    private SeekBar seekBar;

    public GlRecorder(Activity activity) {
        this.activity = activity;
    }

    /**
     * This must be set before the view finishes creating, since createOver calls it without a null
     * check.
     */
    public void setCallback(CameraReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setViews(CameraRecordGLSurfaceView glView, SeekBar seekBar) {
        this.glView = glView;
        this.seekBar = seekBar;
        glView.setOnCreateCallback(new CameraRecordGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean success) {
                // On failure the SeekBar keeps its old maximum and readiness is never reported.
                if (success) {
                    // The bar's range becomes 0 to the camera's maximum zoom, so its progress is
                    // always a valid level.
                    seekBar.setMax(getCamera().getParameters().getMaxZoom());
                    readyListener.onCameraReady();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // This also fires on setProgress from code, which is how setZoom reaches the
                // camera.
                Camera.Parameters params = getCamera().getParameters();
                params.setZoom(progress);
                getCamera().setParameters(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void start() {
        glView.onResume();
    }

    public Camera getCamera() {
        return glView.cameraInstance().getCameraDevice();
    }

    public void takePicture() {
        if (glView.isRecording()) {
            glView.endRecording();
        } else {
            // The clip gets a time-stamped .mp4 name in the same folder as saved pictures.
            glView.startRecording(ImageUtils.newPictureFile(activity, ".mp4").getPath());
        }
    }

    /**
     * The SeekBar keeps the level within 0 and the camera's maximum, and its listener applies it.
     */
    public void setZoom(int level) {
        // For example, with a maximum of 10, a call with 14 leaves the bar, and so the zoom, at
        // 10.
        seekBar.setProgress(level);
    }

    public void adjustZoom(int delta) {
        setZoom(seekBar.getProgress() + delta);
    }

    public void stopPreview() {
        glView.onPause();
    }

    public void release() {
        // An open clip is ended before the view pauses.
        if (glView.isRecording()) {
            glView.endRecording();
        }
        stopPreview();
    }
}
