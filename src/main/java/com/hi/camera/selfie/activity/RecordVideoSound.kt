package com.hi.camera.selfie.activity

import android.media.MediaActionSound

object RecordVideoSound : Runnable {
    // One player, kept for the process, plays the system start-recording sound on every call.
    private val mediaPlayer = MediaActionSound()

    override fun run() {
        mediaPlayer.play(MediaActionSound.START_VIDEO_RECORDING)
    }
}
