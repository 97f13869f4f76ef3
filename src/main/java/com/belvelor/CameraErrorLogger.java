/*
 * Logs each camera error code reported through Camera.ErrorCallback and takes no other action.
 */
package com.belvelor;

import android.hardware.Camera;
import android.util.Log;

public class CameraErrorLogger implements Camera.ErrorCallback {
    public void onError(int error, Camera camera) {
        Log.e("CameraErrorCallback", "Encountered an unexpected camera error: " + error);
    }
}
