package com.hi.camera.selfie.activity

import android.media.MediaActionSound

object TakePhotoSound : Runnable {
    // One player, kept for the process, plays the system shutter sound on every call.
    private val mediaPlayer = MediaActionSound()

    override fun run() {
        mediaPlayer.play(MediaActionSound.SHUTTER_CLICK)
    }
}
