/*
 * Starts the preview on the current camera and does nothing if no camera instance is set.
 */
package com.hi.camera.selfie.activity

class StartCameraPreviewRunnable(private val loader: MainActivity.CameraLoader) :Runnable{
    override fun run() {
        loader.mCameraInstance?.startPreview()
    }
}
