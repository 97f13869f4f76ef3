/*
 * CameraApi and FaceTracker report face counts through this one callback.
 */
package com.belvelor;

/**
 * Hears how many faces the camera sees.
 */
public interface FaceListener
{
    void onFacesDetected(int count);
}
