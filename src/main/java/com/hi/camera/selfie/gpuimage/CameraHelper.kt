package com.hi.camera.selfie.gpuimage

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.view.Surface

class CameraHelper(private val context: Context) {

    class CameraInfo2 {
        var facing = 0
        var orientation = 0
    }

    fun getNumberOfCameras(): Int {
        return Camera.getNumberOfCameras()
    }

    fun openCamera(id: Int): Camera {
        return Camera.open(id)
    }

    fun getCameraInfo(cameraId: Int, cameraInfo: CameraInfo2) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        cameraInfo.facing = info.facing
        cameraInfo.orientation = info.orientation
    }

    /**
     * Degrees the preview must turn to look upright on the activity's current display rotation.
     */
    fun getCameraDisplayOrientation(activity: Activity, cameraId: Int): Int {
        val degrees = when (activity.windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = CameraInfo2()
        getCameraInfo(cameraId, info)
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }
}
