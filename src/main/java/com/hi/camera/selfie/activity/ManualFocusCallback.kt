/*
 * Handles the end of a tap-to-focus autofocus run. It tells the focus indicator to finish on the
 * UI thread, then returns the camera to a standing focus mode and applies that change.
 */
package com.hi.camera.selfie.activity

import android.graphics.Rect
import android.hardware.Camera
import com.hi.camera.selfie.R
import com.hi.camera.selfie.custom.FocusView
import com.hi.camera.selfie.ultils.Ultility

class ManualFocusCallback(
        private val activity: MainActivity,
        private val localFocusRect: Rect,
        private val localMeteringRect: Rect) : Camera.AutoFocusCallback {
    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        Ultility.log("onAutoFocus success = $success")
        activity.runOnUiThread {
            activity.findViewById<FocusView>(R.id.focusView)?.onAutoFocusComplete()
        }
        // Throws if the camera instance is already null when this callback runs.
        val cameraParams = activity.mCameraLoader.mCameraInstance!!.parameters
        // Continuous-picture is preferred and auto is the fallback; if neither is supported, the
        // current focus mode stays.
        if (cameraParams.supportedFocusModes.contains("continuous-picture")) {
            cameraParams.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (cameraParams.supportedFocusModes.contains("auto")) {
            cameraParams.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        activity.mCameraLoader.mCameraInstance?.parameters = cameraParams
    }
}
