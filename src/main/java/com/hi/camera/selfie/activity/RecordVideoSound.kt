package com.hi.camera.selfie.activity

import android.media.MediaActionSound

object RecordVideoSound : Runnable {
    override fun run() {
        // Plays the system start-recording sound with a new player per call.
        val mediaPlayer = MediaActionSound()
        mediaPlayer.play(MediaActionSound.START_VIDEO_RECORDING)
    }
}
