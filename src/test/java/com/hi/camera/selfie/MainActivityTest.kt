/*
 * Robolectric tests for the camera screen. Each test sets up the device with device(), starts
 * MainActivity and drives it with clicks, swipes, pinches and taps on focusView. It then reads the
 * state back from the camera's Parameters, from layout params and from activity fields such as
 * cameraMode, timerIndex and mCameraLoader. The camera capabilities asserted here are the ones
 * ShadowDeviceCamera adds: white balance and flash only on camera 0, and a max zoom of 30. UI
 * changes are given idle time with a delay before they are checked. A reopened camera is waited
 * for through previewing().
 */
package com.hi.camera.selfie

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.hardware.Camera
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.hi.camera.selfie.activity.MainActivity
import com.hi.camera.selfie.enum_.CameraMode
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun startSetsUpCameraAndPreview() {
        device()
        val a = start()
        // The preview is 640 x 480 and the picture 800 wide, chosen from the sizes the camera
        // reports.
        val p = camera(a).parameters
        assertEquals(640, p.previewSize.width)
        assertEquals(480, p.previewSize.height)
        assertEquals(800, p.pictureSize.width)
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, p.focusMode)
        // Twilight is one of the back camera's white balance values in ShadowDeviceCamera (auto,
        // daylight, twilight).
        assertEquals(Camera.Parameters.WHITE_BALANCE_TWILIGHT, p.whiteBalance)
        // The 360 x 480 view is the 640 x 480 preview turned upright and scaled, keeping 360/480 =
        // 480/640.
        assertEquals(360, a.cameraPreview.layoutParams.width)
        assertEquals(480, a.cameraPreview.layoutParams.height)
    }

    @Test
    fun noCameraShowsDialogThatCloses() {
        // With camera = false the activity gets no camera, shows this dialog, and finishes when
        // its positive button is clicked.
        device(camera = false)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This device has no camera", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun permissionsAreAskedAndEachGrantActs() {
        // Spreading an empty array grants no permission. The activity then asks for camera and
        // storage together and, until they are granted, opens no camera and shows no thumbnail.
        device(true, *arrayOf())
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // idle(1000) lets any delayed work run first, so the null camera instance and empty
        // thumbnail are not just timing.
        idle(1000)
        assertNull(a.mCameraLoader.mCameraInstance)
        assertNull(a.imv_gallery.drawable)

        writePhoto("IMG_1.jpg")
        // The permissions are granted on the shadow application before onRequestPermissionsResult
        // is called by hand, so a later permission check agrees with the callback. In the results
        // array, 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        // The photo written before the grant gives the thumbnail something to show. The camera's
        // preview is then awaited separately.
        waitFor("thumbnail") { a.imv_gallery.drawable != null }
        idle(600)
        waitFor("camera") { previewing(a) }
    }

    @Test
    fun switchCameraCyclesBackAndFront() {
        device()
        val a = start()
        a.imv_switch_camera.performClick()
        // Camera id 1 is the front camera. ShadowDeviceCamera gives it no white balance list,
        // hence the null, and the second click reopens id 0.
        waitFor("front camera") { a.mCameraLoader.mCurrentCameraId == 1 && previewing(a) }
        assertNull(camera(a).parameters.supportedWhiteBalance)
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        a.imv_switch_camera.performClick()
        waitFor("back camera") { ShadowCamera.getLastOpenedCameraId() == 0 && previewing(a) }
    }

    @Test
    fun modeChangesByTapAndSwipe() {
        device()
        val a = start()
        a.tv_square.performClick()
        idle(400)
        assertEquals(CameraMode.SQUARE_MODE, a.cameraMode)
        // content 760 - 56 - 136 = 568 px, so each bar is (568 - 360) / 2 = 104 px
        assertEquals(104, a.square_top_view.layoutParams.height)
        assertEquals(104, a.square_bottom_view.layoutParams.height)

        // A swipe of +200 steps the mode from square to portrait and then to photo. Portrait sets
        // zoom 15, and photo resets it to 0.
        swipe(a.focusView, 200f)
        idle(400)
        assertEquals(CameraMode.PORTRAIT_MODE, a.cameraMode)
        assertEquals(0, a.square_top_view.layoutParams.height)
        assertEquals(15, camera(a).parameters.zoom)
        swipe(a.focusView, 200f)
        idle(400)
        assertEquals(CameraMode.PHOTO_MODE, a.cameraMode)
        assertEquals(0, camera(a).parameters.zoom)
        swipe(a.focusView, -200f)
        // The mode changes as soon as a swipe ends, so two swipes of -200 in a row step from photo
        // back to square with no idle between them.
        swipe(a.focusView, -200f)
        assertEquals(CameraMode.SQUARE_MODE, a.cameraMode)

        a.tv_video.performClick()
        idle(700)
        // Video mode shows the video top bar (fl_top_video) and hides the photo one
        // (ll_top_photo). Photo mode reverses this.
        assertEquals(CameraMode.VIDEO_MODE, a.cameraMode)
        assertEquals(View.VISIBLE, a.fl_top_video.visibility)
        assertEquals(View.GONE, a.ll_top_photo.visibility)
        a.tv_photo.performClick()
        idle(700)
        assertEquals(View.GONE, a.fl_top_video.visibility)
        assertEquals(View.VISIBLE, a.ll_top_photo.visibility)
    }

    @Test
    fun modeChangeIsRefusedWhileFilterListRecordingOrCountdownRuns() {
        // RECORD_AUDIO is granted as well, so recording can start in the video part of this test.
        device(true, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val a = start()
        a.imv_filter.performClick()
        a.tv_square.performClick()
        swipe(a.focusView, -200f)
        // While the filter list is open, neither a tap on square nor a swipe changes the mode. The
        // next imv_filter click closes the list.
        assertEquals(CameraMode.PHOTO_MODE, a.cameraMode)
        a.imv_filter.performClick()

        // Setting timerIndex to 1 makes the shot a countdown. The tap on video and the swipe made
        // during it leave the mode at photo.
        a.timerIndex = 1
        a.imv_shot.performClick()
        a.tv_video.performClick()
        swipe(a.focusView, 200f)
        assertEquals(CameraMode.PHOTO_MODE, a.cameraMode)
        a.imv_shot.performClick()

        a.tv_video.performClick()
        a.imv_shot.performClick()
        // In video mode the shot button starts recording. While isRecording is true, both a tap on
        // photo and a swipe are refused.
        assertTrue(a.isRecording)
        a.tv_photo.performClick()
        swipe(a.focusView, -200f)
        assertEquals(CameraMode.VIDEO_MODE, a.cameraMode)
    }

    @Test
    fun pinchZoomsWithinRangeExceptInPortrait() {
        device()
        val a = start()
        // Spreading the fingers from 90 to 180 px zooms in. The first pinch lands somewhere in
        // 1..29, the second reaches max-zoom 30 and stops there, and three pinches back down clamp
        // at 0.
        pinch(a.focusView, 90f, 180f)
        val zoom = camera(a).parameters.zoom
        assertTrue("zoomed in to $zoom", zoom in 1..29)
        pinch(a.focusView, 90f, 180f)
        assertEquals(30, camera(a).parameters.zoom)
        repeat(3) { pinch(a.focusView, 180f, 90f) }
        assertEquals(0, camera(a).parameters.zoom)

        a.tv_portrait.performClick()
        pinch(a.focusView, 90f, 180f)
        // Portrait holds zoom at 15, and a pinch leaves it unchanged.
        assertEquals(15, camera(a).parameters.zoom)
    }

    @Test
    fun tapFocusesThenContinuousFocusReturns() {
        device()
        val a = start()
        tap(a.focusView, 180f, 240f)
        val cam = camera(a)
        val p = cam.parameters
        // The 100 px box scales by 2000/360 across and 2000/480 down, giving about 555 by 416
        // units. That is why the box runs from -277 to 278 and from -208 to 208.
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, p.focusMode)
        // the 100 px square around the centre (180, 240) of a 360 x 480 preview, centred in -1000..1000
        assertEquals(Rect(-277, -208, 278, 208), p.focusAreas[0].rect)
        assertNotNull(p.meteringAreas)
        assertNotNull(a.focusView.getCurrentFocusRect())
        assertTrue(shadowOf(cam).hasRequestedAutoFocus())

        // Reporting success through the shadow's autofocus callback clears the focus rect and
        // restores continuous-picture focus.
        shadowOf(cam).invokeAutoFocusCallback(true, cam)
        idle()
        assertNull(a.focusView.getCurrentFocusRect())
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera(a).parameters.focusMode)
    }

    @Test
    fun gridTurnsOnAndOff() {
        device()
        val a = start()
        a.imv_default_grid.performClick()
        // The grid button toggles both the focus view's grid drawing and its own selected state.
        assertTrue(a.focusView.getShouldDrawGridView())
        assertTrue(a.imv_default_grid.isSelected)
        a.imv_default_grid.performClick()
        assertFalse(a.focusView.getShouldDrawGridView())
        assertFalse(a.imv_default_grid.isSelected)
    }

    /**
     * Opens the option panel from a control, picks one of its entries by id and checks that the
     * panel hides again. The 400 ms idles give the panel time to show and to hide.
     */
    private fun option(a: MainActivity, control: View, id: Int) {
        control.performClick()
        idle(400)
        assertEquals(View.VISIBLE, a.option_view.visibility)
        a.findViewById<TextView>(id).performClick()
        idle(400)
        assertEquals(View.GONE, a.option_view.visibility)
    }

    @Test
    fun flashAndTimerOptions() {
        device()
        val a = start()
        a.imv_default_flash.performClick()
        idle(400)
        assertEquals("Auto", a.findViewById<TextView>(R.id.tv_option1).text)
        // The first flash click shows the panel with Auto as option 1. This second click closes
        // it, so option() starts from a closed panel.
        a.imv_default_flash.performClick()
        idle(400)
        option(a, a.imv_default_flash, R.id.tv_option2)
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera(a).parameters.flashMode)
        option(a, a.imv_default_flash, R.id.tv_option3)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(a).parameters.flashMode)

        option(a, a.imv_default_timer_selector, R.id.tv_option3)
        // Timer option 3 is index 2, labelled 10s.
        assertEquals(2, a.timerIndex)
        assertEquals("10s", a.tv_timer_selected.text)

        a.tv_video.performClick()
        idle(700)
        // In video mode the flash control offers torch as option 2 and off as option 1.
        option(a, a.ic_flash_video, R.id.tv_option2)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(a).parameters.flashMode)
        option(a, a.ic_flash_video, R.id.tv_option1)
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(a).parameters.flashMode)

        // the front camera has no flash: choosing the torch or the flash there is not sent to it
        a.imv_switch_camera.performClick()
        waitFor("front camera") { a.mCameraLoader.mCurrentCameraId == 1 && previewing(a) }
        option(a, a.ic_flash_video, R.id.tv_option2)
        a.tv_photo.performClick()
        idle(700)
        option(a, a.imv_default_flash, R.id.tv_option2)
        // ShadowDeviceCamera's setParameters throws on a flash mode the camera does not list, and
        // the front camera lists none. A preview that keeps running shows that the torch and flash
        // choices were held back.
        assertTrue(previewing(a))
    }

    @Test
    fun pauseReleasesCameraAndResumeReopensIt() {
        device()
        val a = start()
        val cam = camera(a)
        controller.pause()
        assertNull(a.mCameraLoader.mCameraInstance)
        // Pausing must release the camera, which the shadow records, and clear the loader's
        // instance. Resuming opens the camera again.
        assertTrue(shadowOf(cam).isReleased)
        controller.resume()
        waitFor("camera again") { previewing(a) }
    }

    @Test
    fun backPressAsksForRatingUntilRated() {
        device()
        val a = start()
        a.onBackPressed()
        // The first back press shows the rating dialog instead of finishing. Its positive button
        // opens the market page for the app's package, and after that a back press finishes at
        // once.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(a.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.hi.camera.selfie", store.dataString)

        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
