package com.hi.camera.selfie.camera

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener

/**
 * Keeps the device orientation rounded to 0, 90, 180 or 270 degrees.
 */
class CameraOrientationListener(context: Context) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    @Volatile
    private var rememberedOrientation = 0

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        rememberedOrientation = ((orientation + 45) / 90 * 90) % 360
    }

    fun getRememberedNormalOrientation(): Int {
        return rememberedOrientation
    }
}
