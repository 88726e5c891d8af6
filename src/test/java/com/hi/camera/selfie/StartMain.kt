/*
 * Draws the window's decor view into a bitmap of its laid-out size and saves it as a lossless PNG
 * under target/screens, relative to the working directory. The folder is created first, and the
 * printed path shows where the file went.
 */
package com.hi.camera.selfie

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start example (not part of the test suite): Robolectric plays Android and the device, a back
 * and a front camera with camera and storage permission granted. It starts the camera screen,
 * waits until the camera is set up, and writes a screenshot of the screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartMain : AppTest() {
    @Test
    fun startCameraScreen() {
        device()
        val root = start().window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val out = File("target/screens/main.png").absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Camera screen: ${out.path}")
    }
}
