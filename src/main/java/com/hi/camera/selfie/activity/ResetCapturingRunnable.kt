/*
 * Clears the activity's isCapturing flag whenever it runs.
 */
package com.hi.camera.selfie.activity

class ResetCapturingRunnable(private val activity: MainActivity):Runnable{
    override fun run() {
        activity.isCapturing = false
    }
}
