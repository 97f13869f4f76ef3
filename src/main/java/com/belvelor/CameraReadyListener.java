/*
 * Readiness callback; CameraController implements it to set up zoom controls.
 */
package com.belvelor;

public interface CameraReadyListener
{
    void onCameraReady();
}
