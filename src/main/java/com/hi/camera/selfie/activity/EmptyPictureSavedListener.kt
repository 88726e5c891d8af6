/*
 * Supplies GPUImage with a picture-saved listener whose callback does nothing.
 */
package com.hi.camera.selfie.activity

import android.net.Uri
import jp.co.cyberagent.android.gpuimage.GPUImage

object EmptyPictureSavedListener : GPUImage.OnPictureSavedListener {
    override fun onPictureSaved(uri: Uri?) {}
}
