package com.hi.camera.selfie.activity

import android.media.MediaActionSound

object StopRecordingSound : Runnable {
    override fun run() {
        // Plays the system stop-recording sound with a new player per call.
        val player = MediaActionSound()
        player.play(MediaActionSound.STOP_VIDEO_RECORDING)
    }
}
