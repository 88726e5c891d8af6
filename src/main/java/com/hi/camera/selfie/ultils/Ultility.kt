package com.hi.camera.selfie.ultils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import java.util.Locale

object Ultility {
    private const val TAG = "SelfieCamera"

    const val THUMB_FILTER_WIDTH = 150
    const val THUMB_FILTER_HEIGHT = 150

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * The centre of [source] scaled to fill newWidth x newHeight. A source whose larger side
     * exceeds maxSize is first scaled down to maxSize on that side; that copy is recycled here.
     * The result is always a new bitmap, owned by the caller.
     */
    fun ScaleCenterCrop(source: Bitmap, maxSize: Int, newWidth: Int, newHeight: Int): Bitmap {
        var working = source
        val largest = Math.max(source.width, source.height)
        if (maxSize > 0 && largest > maxSize) {
            val factor = maxSize.toFloat() / largest
            val w = Math.max(1, Math.round(source.width * factor))
            val h = Math.max(1, Math.round(source.height * factor))
            working = Bitmap.createScaledBitmap(source, w, h, true)
        }

        val scale = Math.max(newWidth.toFloat() / working.width, newHeight.toFloat() / working.height)
        val scaledWidth = scale * working.width
        val scaledHeight = scale * working.height
        val left = (newWidth - scaledWidth) / 2
        val top = (newHeight - scaledHeight) / 2
        val targetRect = RectF(left, top, left + scaledWidth, top + scaledHeight)

        val dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dest)
        canvas.drawBitmap(working, null, targetRect, Paint(Paint.FILTER_BITMAP_FLAG))

        if (working !== source) {
            working.recycle()
        }
        return dest
    }

    /**
     * mm:ss; 65000 gives "01:05".
     */
    fun getTimeInStr(millis: Int): String {
        val totalSeconds = Math.max(0, millis / 1000)
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
    }
}
