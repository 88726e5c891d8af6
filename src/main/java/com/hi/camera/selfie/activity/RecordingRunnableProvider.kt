/*
 * Builds the recording tick: each run adds one second to recordingTime, redraws the record UI,
 * then reposts recordingRunnable one second later.
 */
package com.hi.camera.selfie.activity

class RecordingRunnableProvider(private val activity: MainActivity) : () -> Runnable {
    override fun invoke(): Runnable {
        return Runnable {
            activity.recordingTime += 1
            activity.updateRecordUI()
            activity.recordingHandler.postDelayed(activity.recordingRunnable, 1000)
        }
    }
}
