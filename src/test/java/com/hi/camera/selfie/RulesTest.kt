/*
 * Checks three plain rules: the minutes-and-seconds recording label, how determinSize picks
 * picture and preview sizes from the parameter strings, and how the orientation listener rounds
 * angles to quarter turns.
 */
package com.hi.camera.selfie

import android.hardware.Camera
import android.view.OrientationEventListener
import com.hi.camera.selfie.camera.CameraOrientationListener
import com.hi.camera.selfie.ultils.CameraUltils
import com.hi.camera.selfie.ultils.Ultility
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {

    @Test
    fun recordingLabelCountsMinutesAndSeconds() {
        assertEquals("00:00", Ultility.getTimeInStr(0))
        // The input is in milliseconds: 65000 ms is 65 s, which is 1 minute 5 seconds.
        assertEquals("01:05", Ultility.getTimeInStr(65000))
        assertEquals("10:00", Ultility.getTimeInStr(600000))
    }

    @Test
    fun sizesPreferThePreviewOfThePicturesAspectElseTheLargest() {
        device()
        val p = Camera.open(0).parameters
        p.set("picture-size-values", "1600x1200,1920x1080,640x480")
        p.set("preview-size-values", "1280x720,800x600,640x480,320x240")
        // The largest picture, 1920x1080, is 16:9, so the preview is the 16:9 size 1280x720. Next,
        // 1600x1200 is 4:3, and 800x600 is the largest 4:3 preview. For a square 1000x1000 no
        // preview matches, so the largest, 1280, is used.
        var sizes = CameraUltils.determinSize(p)
        assertEquals(1920, sizes.pictureSize.width)
        assertEquals(1280, sizes.previewSize.width)

        p.set("picture-size-values", "1600x1200,1000x1000")
        p.set("preview-size-values", "320x240,1280x720,800x600")
        sizes = CameraUltils.determinSize(p)
        assertEquals(1600, sizes.pictureSize.width)
        assertEquals(800, sizes.previewSize.width)
        p.set("picture-size-values", "1000x1000")
        assertEquals(1280, CameraUltils.determinSize(p).previewSize.width)
    }

    @Test
    fun orientationRoundsToQuarters() {
        val listener = CameraOrientationListener(app)
        // 350 rounds to 360, which wraps to 0.
        for ((degrees, expected) in listOf(44 to 0, 46 to 90, 224 to 180, 350 to 0, 300 to 270)) {
            listener.onOrientationChanged(degrees)
            assertEquals(expected, listener.getRememberedNormalOrientation())
        }
        // ORIENTATION_UNKNOWN (-1) leaves the last value, 270, in place.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN)
        assertEquals(270, listener.getRememberedNormalOrientation())
    }
}
