package com.hi.camera.selfie

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.hi.camera.selfie.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.io.File
import java.time.Duration

/** What the tests share: the device (two cameras, permissions), the clock, and touches. */
@Config(shadows = [ShadowDeviceCamera::class], qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<MainActivity>

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            idle()
        }
    }

    fun device(camera: Boolean = true, vararg granted: String = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        ShadowDeviceCamera.pictures = 0
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, camera)
        shadowOf(app).grantPermissions(*granted)
    }

    fun previewing(a: MainActivity) = a.mCameraLoader.mCameraInstance?.let { shadowOf(it).isPreviewing } == true

    /** Starts the camera screen and waits until the camera is set up and the first layout is done. */
    fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get()
        waitFor("camera") { previewing(a) }
        idle(1000)
        return a
    }

    fun camera(a: MainActivity) = a.mCameraLoader.mCameraInstance!!

    fun photosDir() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.CAMERA_DIR)

    fun writePhoto(name: String, color: Int = Color.RED, modified: Long = System.currentTimeMillis()): File {
        val f = File(photosDir().apply { mkdirs() }, name)
        val bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        f.setLastModified(modified)
        return f
    }

    private fun touch(v: View, action: Int, t: Long, dt: Long, vararg xy: Float) {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    fun tap(v: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        touch(v, MotionEvent.ACTION_DOWN, t, 0, x, y)
        touch(v, MotionEvent.ACTION_UP, t, 50, x, y)
    }

    fun swipe(v: View, dx: Float) {
        val t = SystemClock.uptimeMillis()
        val x = if (dx < 0) 300f else 60f
        touch(v, MotionEvent.ACTION_DOWN, t, 0, x, 300f)
        for (i in 1..4) touch(v, MotionEvent.ACTION_MOVE, t, 10L * i, x + dx * i / 4, 300f)
        touch(v, MotionEvent.ACTION_UP, t, 50, x + dx, 300f)
    }

    /** Two fingers, each at `from` px from the centre, moving to `to` px. */
    fun pinch(v: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        fun at(d: Float) = floatArrayOf(180f - d, 300f, 180f + d, 300f)
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        touch(v, MotionEvent.ACTION_DOWN, t, 0, 180f - from, 300f)
        touch(v, MotionEvent.ACTION_POINTER_DOWN or second, t, 10, *at(from))
        for (i in 1..5) touch(v, MotionEvent.ACTION_MOVE, t, 10L + 20 * i, *at(from + (to - from) * i / 5))
        touch(v, MotionEvent.ACTION_POINTER_UP or second, t, 130, *at(to))
        touch(v, MotionEvent.ACTION_UP, t, 140, 180f - to, 300f)
    }
}
