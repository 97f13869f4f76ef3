/*
 * Builds the camera screen on create: it runs the startup initializer, then has CameraController
 * lay out the screen and start the camera, and wires the capture button. The lifecycle methods
 * forward resume to start, pause to stopPreview and destroy to destroy, so the camera previews
 * only while the screen is in front.
 */
package com.belvelor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * The launcher screen: the camera of the back end that camera_type names, with a capture button.
 * Its title shows how many faces the camera sees.
 */
public class CameraActivity extends Activity implements FaceListener {
    private CameraController cameraController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failing initializer is only logged, so the camera still starts.
        try {
            new ServiceInitializer().initialize(this);
        } catch (Exception e) {
            Log.e("CameraActivity", "Startup tasks failed", e);
        }
        cameraController = new CameraController(this);
        cameraController.setupLayout();
        cameraController.startCamera(this);
        findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraController.takePicture(null, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraController.start();
    }

    @Override
    protected void onPause() {
        // The controller stops before the superclass call, the reverse of the order in onResume.
        cameraController.stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cameraController.destroy();
        super.onDestroy();
    }

    @Override
    public void onFacesDetected(int count) {
        // faces_title is a format string that takes the count as its argument.
        setTitle(getString(R.string.faces_title, count));
    }
}
