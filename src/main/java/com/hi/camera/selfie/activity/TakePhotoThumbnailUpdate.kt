/*
 * Shows the given bitmap as the gallery thumbnail. As a Runnable it can be posted to the UI
 * thread, where view changes must happen.
 */
package com.hi.camera.selfie.activity

import android.graphics.Bitmap
import com.hi.camera.selfie.R
import com.makeramen.roundedimageview.RoundedImageView

class TakePhotoThumbnailUpdate(
        private val activity:MainActivity,
        private val filterThumbBmp: Bitmap
):Runnable{
    override fun run() {
        activity.findViewById<RoundedImageView>(R.id.imv_gallery).setImageBitmap(filterThumbBmp)
    }
}
