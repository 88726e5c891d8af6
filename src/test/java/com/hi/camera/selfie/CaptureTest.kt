package com.hi.camera.selfie

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.hi.camera.selfie.activity.MainActivity
import com.hi.camera.selfie.filter.IFAmaroFilter
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CaptureTest : AppTest() {

    private fun photos() = photosDir().listFiles()?.toList() ?: emptyList()

    private fun previewFilter(a: MainActivity): GPUImageFilter =
            GPUImage::class.java.getDeclaredField("filter").apply { isAccessible = true }.get(a.mGPUImage) as GPUImageFilter

    private fun isRed(c: Int) = Color.red(c) > 200 && Color.blue(c) < 60

    @Test
    fun takesPhotoInPhotoSquareAndPortraitMode() {
        device()
        val a = start()
        for ((label, height) in listOf(a.tv_photo to 800, a.tv_square to 600, a.tv_portrait to 800)) {
            label.performClick()
            idle(700)
            a.imv_gallery.setImageDrawable(null)
            a.imv_shot.performClick()
            assertTrue(a.isCapturing)
            a.imv_shot.performClick()
            assertEquals(1, ShadowDeviceCamera.pictures)
            idle()
            assertFalse(a.isCapturing)

            val photo = photos().single()
            assertTrue(photo.name, photo.name.matches(Regex("IMG_\\d{8}_\\d{6}\\.jpg")))
            val bmp = BitmapFactory.decodeFile(photo.path)
            assertEquals(600, bmp.width)
            assertEquals(height, bmp.height)
            // the picture's red left half is on top after turning by 90 degrees
            assertTrue(isRed(bmp.getPixel(300, 100)))
            assertFalse(isRed(bmp.getPixel(300, height - 100)))
            assertNotNull(a.imv_gallery.drawable)
            photo.delete()
            ShadowDeviceCamera.pictures = 0
        }
    }

    @Test
    fun timerCountsDownThenShootsAndATapCancelsIt() {
        device()
        val a = start()
        a.imv_default_timer_selector.performClick()
        idle(400)
        a.findViewById<TextView>(R.id.tv_option2).performClick()
        idle(400)

        // Robolectric's main looper runs animations to their end at once, so the countdown does not
        // take its seconds here.
        a.imv_shot.performClick()
        assertEquals("3", a.tv_countdown.text)
        assertEquals(3, a.timeLeftToCapture)
        assertEquals(0, ShadowDeviceCamera.pictures)
        idle()
        assertEquals(0, a.timeLeftToCapture)
        assertEquals("", a.tv_countdown.text)
        assertEquals(1, ShadowDeviceCamera.pictures)
        idle()
        assertEquals(1, photos().size)

        a.imv_shot.performClick()
        a.imv_shot.performClick()
        assertEquals(0, a.timeLeftToCapture)
        idle()
        assertEquals(1, ShadowDeviceCamera.pictures)
    }

    @Test
    fun filterListOpensAndSelectsFilter() {
        device()
        val a = start()
        val rv = a.rv_filter
        val fullHeight = rv.tag as Int
        assertEquals(0, rv.layoutParams.height)
        a.imv_filter.performClick()
        idle(400)
        assertEquals(fullHeight, rv.layoutParams.height)
        assertEquals(View.INVISIBLE, a.ll_camera_mode_container.visibility)

        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i) as MainActivity.FilterVH
        waitFor("thumbnails") { row(3).imv_filter_type.drawable != null }
        assertEquals("Amaro", row(3).tv_filter_name.text)
        assertEquals(88, row(3).itemView.height)
        row(3).itemView.performClick()
        idle(100)
        assertEquals(3, a.mFilterIndex)
        assertEquals(View.VISIBLE, row(3).imv_filter_border.visibility)
        assertEquals(View.GONE, row(0).imv_filter_border.visibility)
        assertTrue(previewFilter(a) is IFAmaroFilter)

        a.imv_filter.performClick()
        idle(400)
        assertEquals(0, rv.layoutParams.height)
        a.tv_video.performClick()
        idle(700)
        a.imv_filter.performClick()
        idle(400)
        row(2).itemView.performClick()
        var group = previewFilter(a) as GPUImageFilterGroup
        assertTrue(group.filters[0] is GPUImageGrayscaleFilter)
        assertTrue(group.filters[1] === a.mMovieWriter)

        // recording keeps the chosen filter in front of its new writer
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        a.imv_shot.performClick()
        group = previewFilter(a) as GPUImageFilterGroup
        assertTrue(group.filters[0] is GPUImageGrayscaleFilter)
        assertTrue(group.filters[1] === a.mMovieWriter)
    }

    @Test
    fun recordsVideoAfterAskingForTheMicrophone() {
        device()
        val a = start()
        a.tv_video.performClick()
        idle(700)
        a.imv_shot.performClick()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        assertFalse(a.isRecording)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        a.imv_shot.performClick()
        assertTrue(a.isRecording)
        assertEquals("true", camera(a).parameters.get("recording-hint"))
        assertEquals(R.drawable.camera_video_stop_selector, shadowOf(a.imv_shot.drawable).createdFromResId)
        idle()
        assertEquals("00:01", a.tv_record_time.text)
        idle(1000)
        assertEquals("00:02", a.tv_record_time.text)

        a.imv_shot.performClick()
        assertFalse(a.isRecording)
        assertEquals("false", camera(a).parameters.get("recording-hint"))
        val scan = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        val video = File(scan.data!!.path!!)
        assertEquals(photosDir(), video.parentFile)
        assertTrue(video.name, video.name.matches(Regex("VID_\\d{8}_\\d{6}\\.mp4")))
        idle(2000)
        assertEquals("00:00", a.tv_record_time.text)

        a.imv_shot.performClick()
        assertTrue(a.isRecording)
        controller.pause()
        assertFalse(a.isRecording)
        assertNull(a.mCameraLoader.mCameraInstance)
    }
}
