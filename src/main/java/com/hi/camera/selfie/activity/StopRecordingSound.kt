package com.hi.camera.selfie.activity

import android.media.MediaActionSound

object StopRecordingSound : Runnable {
    // One player, kept for the process, plays the system stop-recording sound on every call.
    private val player = MediaActionSound()

    override fun run() {
        player.play(MediaActionSound.STOP_VIDEO_RECORDING)
    }
}
