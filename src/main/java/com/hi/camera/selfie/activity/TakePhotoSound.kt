package com.hi.camera.selfie.activity

import android.media.MediaActionSound

object TakePhotoSound : Runnable {
    override fun run() {
        // Plays the system shutter sound with a new player per call.
        val mediaPlayer = MediaActionSound()
        mediaPlayer.play(MediaActionSound.SHUTTER_CLICK)
    }
}
