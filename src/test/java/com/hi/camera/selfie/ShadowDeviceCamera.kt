/*
 * Robolectric shadow for android.hardware.Camera. It adds capabilities to the parameters when they
 * are read, refuses unsupported flash modes when they are written, and builds a JPEG for each
 * takePicture.
 */
package com.hi.camera.selfie

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

/**
 * The device's part, for tests and the start example: a back camera with white balance values, a
 * flash and a torch, a front camera with neither, both with zoom and continuous focus, and pictures
 * that are real JPEGs (left half red, right half blue), delivered on the main thread after
 * takePicture returns, as a device would. Like a device, it refuses a flash mode it does not have.
 */
@Implements(Camera::class)
class ShadowDeviceCamera : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun getParameters(): Camera.Parameters {
        val p = super.getParameters()
        // Capabilities are added only when max-zoom is missing. Parameters that already carry them
        // are returned as they are, with zoom and flash settings kept.
        if (p.get("max-zoom") == null) {
            p.set("zoom-supported", "true")
            p.set("max-zoom", "30")
            p.set("zoom", "0")
            // The most recently opened camera decides which capabilities are added, so parameters
            // are assumed to be read from that camera.
            if (ShadowCamera.getLastOpenedCameraId() == 0) {
                p.set("whitebalance-values", "auto,daylight,twilight")
                p.set("whitebalance", "auto")
                p.set("flash-mode-values", "auto,on,off,torch")
            } else {
                // The front camera lists no flash mode, so setParameters refuses any flash mode
                // set on it.
                p.remove("flash-mode-values")
                p.remove("flash-mode")
            }
            p.set("focus-mode-values", "auto,continuous-picture")
        }
        return p
    }

    @Implementation
    override fun setParameters(params: Camera.Parameters) {
        // A null flash mode passes. A mode that is set passes only if supportedFlashModes is
        // non-null and contains it.
        if (params.flashMode != null && params.supportedFlashModes?.contains(params.flashMode) != true)
            throw RuntimeException("setParameters failed")
        super.setParameters(params)
    }

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        // Counts every takePicture call on every camera, and nothing here resets it.
        pictures++
        val size = getParameters().pictureSize
        val bmp = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.BLUE)
        canvas.drawRect(0f, 0f, size.width / 2f, size.height.toFloat(), Paint().apply { color = Color.RED })
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out)
        // Posting to the main looper delays the JPEG callback until the looper runs, so the app's
        // code after takePicture runs first. The shutter and raw callbacks are never called.
        Handler(Looper.getMainLooper()).post { jpeg?.onPictureTaken(out.toByteArray(), camera) }
    }

    companion object {
        var pictures = 0
    }
}
