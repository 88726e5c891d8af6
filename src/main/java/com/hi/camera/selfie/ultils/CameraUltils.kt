package com.hi.camera.selfie.ultils

import android.hardware.Camera

object CameraUltils {

    class SizeResult(val previewSize: Camera.Size, val pictureSize: Camera.Size)

    /**
     * The largest picture size, and the largest preview size of the same aspect ratio (or the
     * largest preview size when none matches).
     */
    fun determinSize(parameters: Camera.Parameters): SizeResult {
        val pictureSize = parameters.supportedPictureSizes.maxByOrNull { it.width.toLong() * it.height }!!
        val previewSizes = parameters.supportedPreviewSizes
        val pictureRatio = pictureSize.width.toFloat() / pictureSize.height
        val sameRatio = previewSizes.filter {
            it.width.toLong() * pictureSize.height == it.height.toLong() * pictureSize.width ||
                    Math.abs(it.width.toFloat() / it.height - pictureRatio) < 0.01f
        }
        val previewSize = (sameRatio.maxByOrNull { it.width.toLong() * it.height }
                ?: previewSizes.maxByOrNull { it.width.toLong() * it.height })!!
        return SizeResult(previewSize, pictureSize)
    }
}
