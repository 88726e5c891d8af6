package com.hi.camera.selfie.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import com.hi.camera.selfie.enum_.CameraMode
import com.hi.camera.selfie.ultils.Ultility
import jp.co.cyberagent.android.gpuimage.GPUImage

/**
 * Turns the captured JPEG into the saved, filtered photo and the gallery thumbnail, then makes the
 * camera ready for the next shot. Runs on the thread that took the picture.
 */
class TakePhotoCallback(private val activity: MainActivity, private val rotation: Int) : Camera.PictureCallback {

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        activity.runOnUiThread(TakePhotoSound)
        if (data != null && data.isNotEmpty()) {
            savePhoto(data)
        }
        activity.mCameraLoader.startCameraPreview()
        activity.runOnUiThread(ResetCapturingRunnable(activity))
    }

    private fun savePhoto(data: ByteArray) {
        val decoded = BitmapFactory.decodeByteArray(data, 0, data.size) ?: return

        var bitmap = decoded
        if (rotation % 360 != 0) {
            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (rotated !== bitmap) bitmap.recycle()
            bitmap = rotated
        }

        if (activity.cameraMode == CameraMode.SQUARE_MODE) {
            val side = Math.min(bitmap.width, bitmap.height)
            val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
            if (square !== bitmap) bitmap.recycle()
            bitmap = square
        }

        val gpuImage = GPUImage(activity)
        gpuImage.setFilter(getFilterFromFilterList(activity, activity.mFilterIndex))

        // Thumbnail with the same filter as the saved photo.
        val smallThumb = Ultility.ScaleCenterCrop(bitmap, 600, Ultility.THUMB_FILTER_WIDTH, Ultility.THUMB_FILTER_HEIGHT)
        activity.runOnUiThread(TakePhotoThumbnailUpdate(activity, gpuImage.getBitmapWithFilterApplied(smallThumb)))

        val file = activity.getOutputMediaFile(activity.MEDIA_TYPE_IMAGE)
        if (file != null) {
            gpuImage.saveToPictures(bitmap, MainActivity.CAMERA_DIR, file.name, EmptyPictureSavedListener)
        }
        // The full-size bitmap is not recycled here: the saver may still be reading it.
    }
}
