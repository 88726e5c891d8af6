/*
 * Runs a camera screen that draws the live preview through a GPUImage filter chain onto
 * cameraPreview and offers photo, portrait, square and video modes. Camera opening and preview
 * start are posted by the inner CameraLoader to a dedicated HandlerThread, while mode, filter,
 * timer, flash, recording and countdown state live in activity fields that updateUI reads to
 * refresh icons and colors. Mode changes come from label taps or focusView swipes and always go
 * through changeCameraMode followed by updateUI. A shutter tap either takes a photo, with an
 * optional countdown, or starts and stops a recording that appends a GPUImageMovieWriter behind
 * the chosen filter. The filter strip is a RecyclerView whose thumbnails are rendered on a
 * background thread with a separate GPUImage.
 */
package com.hi.camera.selfie.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.appevents.AppEventsLogger
import com.github.florent37.viewanimator.ViewAnimator
import com.github.florent37.viewanimator.ViewAnimator.animate
import com.google.firebase.driver.Phoenix
import com.google.firebase.driver.RateDialog
import com.hi.camera.selfie.R
import com.hi.camera.selfie.camera.CameraOrientationListener
import com.hi.camera.selfie.custom.FocusView
import com.hi.camera.selfie.custom.OptionView
import com.hi.camera.selfie.custom.OptionView.OPTION_VIEW_TYPE
import com.hi.camera.selfie.enum_.CameraMode
import com.hi.camera.selfie.filter.IFAmaroFilter
import com.hi.camera.selfie.filter.IFBrannanFilter
import com.hi.camera.selfie.filter.IFEarlybirdFilter
import com.hi.camera.selfie.filter.IFHefeFilter
import com.hi.camera.selfie.filter.IFInkwellFilter
import com.hi.camera.selfie.filter.IFLomoFilter
import com.hi.camera.selfie.filter.IFNashvilleFilter
import com.hi.camera.selfie.filter.IFSierraFilter
import com.hi.camera.selfie.filter.IFWaldenFilter
import com.hi.camera.selfie.gpuimage.CameraHelper
import com.hi.camera.selfie.ultils.Ultility
import com.makeramen.roundedimageview.RoundedImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.doAsync

/**
 * Acts as the single click listener for every control and dispatches on the view id in onClick.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    companion object {
        /**
         * Subfolder of the public Pictures directory where getOutputMediaFile places photos and
         * videos.
         */
        val CAMERA_DIR = "BeautyCamera"
    }

    /**
     * Shared by the startup camera/storage request and the audio request in recordVideo;
     * onRequestPermissionsResult tells them apart by permission name, not by code.
     */
    private val PERMISSION_REQUEST_CODE = 7543
    var cameraMode: CameraMode = CameraMode.PHOTO_MODE
    /**
     * Filled in onCreate before first use; the list order is the index space used by mFilterIndex,
     * switchFilter and the adapter positions.
     */
    lateinit var mFilterList: ArrayList<FilterEntity>
    /**
     * Index into mFilterList; entry 0 is the plain GPUImageFilter, so the preview starts
     * unfiltered.
     */
    var mFilterIndex = 0
    /**
     * Set to 0, 1 or 2 by the option view and used to index TIMER_LEFT and TIMER_LEFT_TEXT;
     * updateUI treats 0 as no timer.
     */
    var timerIndex = 0
    /**
     * Photo flash choice: changePhotoFlashMode maps 0 to auto, 1 to on and 2 to off.
     */
    var flashIndex = 0
    /**
     * Video flash choice: only 1 turns the torch on, while 0 and 2 both switch it off.
     */
    var videoFlashIndex = 0

    /**
     * Created eagerly, but it opens nothing until setUpCamera is called.
     */
    val mCameraLoader = CameraLoader()

    /**
     * Lazy because baseContext is not yet attached while the activity's fields are initialized;
     * first touched in onCreate.
     */
    val mGPUImage: GPUImage by lazy { GPUImage(baseContext) }
    val mCameraHelper: CameraHelper by lazy { CameraHelper(baseContext) }
    /**
     * Replaced by a fresh writer when recording starts and again when it stops; in video mode it
     * is the preview filter alone (changeCameraMode) or the tail of a group behind the chosen
     * filter (switchFilter).
     */
    var mMovieWriter: GPUImageMovieWriter = GPUImageMovieWriter()
    /**
     * True from recordVideo until stopRecording or onPause; while set, mode changes by tap or
     * swipe are refused.
     */
    var isRecording: Boolean = false


    /**
     * Each animator field holds the running animation so a newer one can cancel it first; the
     * onStop handlers reset the field to null.
     */
    private var cameraModeAnimator: ViewAnimator? = null
    private var squareAnimator: ViewAnimator? = null
    private var tvTimerViewAnimator: ViewAnimator? = null
    private var filterAnimator:ViewAnimator? = null
    private var changeCameraModeViewAnimator:ViewAnimator? = null
    /**
     * Set by takePhoto; while true, shutter taps in the photo modes do nothing.
     */
    var isCapturing: Boolean = false
    /**
     * Seconds still to count down; any non-zero value means a countdown is running, which blocks
     * mode changes and turns the next shutter tap into a cancel.
     */
    var timeLeftToCapture: Int = 0
    /**
     * Built during field initialization on the activity's creating thread, so it posts to that
     * thread's looper.
     */
    var recordingHandler: Handler = Handler()
    /**
     * Lazy so the Runnable can refer to itself when it reschedules; each tick adds one second,
     * refreshes the label and reposts itself one second later until stopRecording or onPause
     * removes it.
     */
    val recordingRunnable: Runnable by lazy {
        Runnable {
            recordingTime++

            runOnUiThread {
                updateRecordUI()
            }

            recordingHandler.postDelayed(recordingRunnable, 1000)
        }
    }
    /**
     * Elapsed recording time in whole seconds, reset to 0 on every start and stop.
     */
    var recordingTime = 0

    /**
     * Separate GPUImage used only to render thumbnails, so applying thumbnail filters never
     * changes the preview's chain.
     */
    val filterGPUImage by lazy { GPUImage(baseContext) }
    /**
     * Enabled in onCreate; getPhotoRotation reads the device orientation it remembers.
     */
    private val mOrientationListener: CameraOrientationListener by lazy { CameraOrientationListener(baseContext) }
    /**
     * Counts onResume calls modulo 1000; the value is 0 only on the very first resume, when
     * onCreate has already set up the camera, and again after each thousandth resume.
     */
    var resumeTime = 0

    /**
     * Holds the zoom that was in place before the latest zoomCamera call; entering portrait stores
     * it and leaving portrait restores it.
     */
    var previousZoomLevel = 1

    /**
     * True while the filter strip is open; blocks mode changes and swipes.
     */
    var isFilterChooserShow = false

    /**
     * Type codes passed to getOutputMediaFile; any other value makes it return null.
     */
    val MEDIA_TYPE_IMAGE = 1
    val MEDIA_TYPE_VIDEO = 2

    /**
     * Target of the recording in progress; stopRecording hands it to the media scanner.
     */
    private var currentRecordFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        Phoenix.Init(this)

        AppEventsLogger.activateApp(this)
        val logger: AppEventsLogger = AppEventsLogger.newLogger(this)
        logger.logEvent("Open App")

        // Filters are built once here; each entry's filterBitmap starts null and is filled by the
        // thumbnail loop further down.
        mFilterList = arrayListOf(
                FilterEntity(name = "None", filterType = GPUImageFilter()),
                FilterEntity(name = "Vignette", filterType = GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f)),
                FilterEntity(name = "Gray scale", filterType = GPUImageGrayscaleFilter()),
                FilterEntity(name = "Amaro", filterType = IFAmaroFilter(baseContext)),
                FilterEntity(name = "Brannan", filterType = IFBrannanFilter(baseContext)),
                FilterEntity(name = "Sierra", filterType = IFSierraFilter(baseContext)),
                FilterEntity(name = "Earlybird", filterType = IFEarlybirdFilter(baseContext)),
                FilterEntity(name = "Hefe", filterType = IFHefeFilter(baseContext)),
                FilterEntity(name = "Lomo", filterType = IFLomoFilter(baseContext)),
                FilterEntity(name = "Nashville", filterType = IFNashvilleFilter(baseContext)),
                FilterEntity(name = "Start", filterType = GPUImageColorInvertFilter()),
                FilterEntity(name = "Walden", filterType = IFWaldenFilter(baseContext)),
                FilterEntity(name = "Sepia", filterType = GPUImageSepiaFilter()),
                FilterEntity(name = "Distortion", filterType = GPUImageBulgeDistortionFilter()),
                FilterEntity(name = "Toon", filterType = GPUImageToonFilter()),
                FilterEntity(name = "Sketch", filterType = GPUImageSketchFilter()),
                FilterEntity(name = "Dilation", filterType = GPUImageDilationFilter()),
                FilterEntity(name = "Inkwell", filterType = IFInkwellFilter(baseContext))

        )

        // The preview is drawn into cameraPreview through mGPUImage, starting with the filter at
        // mFilterIndex (0).
        mGPUImage.setGLTextureView(cameraPreview)
        mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))

        // Without camera hardware a non-cancelable dialog finishes the activity and none of the
        // remaining setup runs.
        if (!checkCameraHardware(baseContext)) {
            AlertDialog.Builder(this)
                    .setTitle("No Camera")
                    .setMessage("This device has no camera")
                    .setCancelable(false)
                    .setPositiveButton("OK", { _, _ -> finish() })
                    .create()
                    .show()
        } else {
            val permissionResult = ContextCompat.checkSelfPermission(baseContext, Manifest.permission.CAMERA)
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                // Camera opens now only if permission is already held; otherwise
                // onRequestPermissionsResult opens it after the grant.
                mCameraLoader.setUpCamera(mCameraLoader.mCurrentCameraId)
            } else {
                // Storage read is requested alongside so the gallery button can load the latest
                // image.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
            }

            // Orange marks the active mode label and white the others; photo is the starting mode.
            tv_photo.setTextColor(Color.parseColor("#f4440e"))

            imv_switch_camera.setOnClickListener(this)
            tv_video.setOnClickListener(this)
            tv_photo.setOnClickListener(this)
            tv_square.setOnClickListener(this)
            tv_portrait.setOnClickListener(this)
            imv_filter.setOnClickListener(this)
            imv_shot.setOnClickListener(this)
            imv_default_flash.setOnClickListener(this)
            imv_default_timer_selector.setOnClickListener(this)

            ic_flash_video.setOnClickListener(this)
            imv_gallery.setOnClickListener(this)
            imv_default_grid.setOnClickListener(this)

            // Posted so it runs after layout, when ll_bottom_container has a measured height
            // instead of 0.
            ll_bottom_container.post {
                //a workaround to place the square bottom view above the bottom container
                val lp: FrameLayout.LayoutParams = square_bottom_view.layoutParams as FrameLayout.LayoutParams
                lp.bottomMargin = ll_bottom_container.height
                square_bottom_view.layoutParams = lp
            }

            // Loads the newest image into the gallery button when one exists.
            updateLatestCapturedImage()

            // focusView reports swipes, pinch zoom and tap-to-focus through the listener below.
            focusView?.setCameraLoader(mCameraLoader)
            focusView?.setSwipeListener(object : FocusView.SwipeListener {
                // Left swipes step video to photo to portrait to square; square has no further
                // step, and swipes are ignored while the strip is open, recording runs or a
                // countdown is active.
                override fun onSwipeLeft() {
                    if (isFilterChooserShow) return
                    if (isRecording) return
                    if (timeLeftToCapture != 0) return

                    when (cameraMode) {
                        CameraMode.VIDEO_MODE -> {
                            changeCameraMode(CameraMode.PHOTO_MODE)
                            updateUI()
                        }
                        CameraMode.PHOTO_MODE -> {
                            changeCameraMode(CameraMode.PORTRAIT_MODE)
                            updateUI()
                        }
                        CameraMode.PORTRAIT_MODE -> {
                            changeCameraMode(CameraMode.SQUARE_MODE)
                            updateUI()
                        }
                    }
                }

                // Right swipes step the other way: square to portrait to photo to video; video has
                // no further step.
                override fun onSwipeRight() {
                    if (isFilterChooserShow) return
                    if (isRecording) return
                    if (timeLeftToCapture != 0) return

                    when (cameraMode) {
                        CameraMode.PHOTO_MODE -> {
                            changeCameraMode(CameraMode.VIDEO_MODE)
                            updateUI()
                        }
                        CameraMode.SQUARE_MODE -> {
                            changeCameraMode(CameraMode.PORTRAIT_MODE)
                            updateUI()
                        }
                        CameraMode.PORTRAIT_MODE -> {
                            changeCameraMode(CameraMode.PHOTO_MODE)
                            updateUI()
                        }

                    }
                }

                // Pinch zoom is ignored in portrait, which keeps the camera at half its maximum
                // zoom.
                override fun onScale(zoomLevel: Int) {
                    if (cameraMode != CameraMode.PORTRAIT_MODE) {
                        zoomCamera(zoomLevel)
                    }
                }

                // Tap rectangles arrive in preview-view pixels and are converted in manualFocus.
                override fun onManualFocus(localFocusRect: Rect, localMeteringRect: Rect) {
                    manualFocus(localFocusRect, localMeteringRect)
                }
            })

            rv_filter.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
            rv_filter.setAdapter(FilterAdapter())
            // After layout the strip's full height is stored in its tag for showFilterChooser,
            // then the strip is collapsed to zero height.
            rv_filter.post {
                rv_filter.tag = rv_filter.height
                //a workaround to hide recycler view
                val lp: FrameLayout.LayoutParams = rv_filter.layoutParams as FrameLayout.LayoutParams
                lp.height = 0
                // Puts the strip's bottom edge ll_camera_mode_container's height below the top of
                // ll_bottom_container; showFilterChooser hides that mode row while the strip is
                // open.
                lp.bottomMargin = ll_bottom_container.height - ll_camera_mode_container.height
                rv_filter.layoutParams = lp
            }

            //load filter thumbs
            val rawFilterBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_filter_thumb)
            // Runs off the UI thread; for each entry the shared drawable is center-cropped to
            // thumbnail size, filtered through filterGPUImage and stored, and rows bound before
            // that show the placeholder.
            doAsync {
                for (item in mFilterList) {
                    val dst = Ultility.ScaleCenterCrop(rawFilterBmp, 600, Ultility.THUMB_FILTER_WIDTH, Ultility.THUMB_FILTER_HEIGHT)
                    item.filterBitmap = filterGPUImage.getBitmapWithFilterApplied(dst, item.filterType)
                    // dst is recycled only when ScaleCenterCrop produced a separate bitmap, so
                    // rawFilterBmp survives for the next entry.
                    if (!rawFilterBmp.isRecycled && rawFilterBmp != dst) {
                        dst.recycle()
                    }
                }
            }

            mOrientationListener.enable()

            // Options 1 to 3 map to index 0 to 2; for flash in video mode only option 2 lights the
            // torch, while photo modes apply auto, on or off through changePhotoFlashMode.
            option_view.onOptionClick = object : OptionView.OnOptionClick {
                override fun onCloseClick() {
                    option_view.hideOptionView()
                }

                override fun onOption1Click() {
                    when (option_view.optionViewType) {
                        OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 0
                                startFlashLight(false, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 0
                                changePhotoFlashMode()
                            }
                        }
                        OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 0
                        }
                    }

                    updateUI()
                    option_view.hideOptionView()
                }

                override fun onOption2Click() {
                    when (option_view.optionViewType) {
                        OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 1
                                startFlashLight(true, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 1
                                changePhotoFlashMode()
                            }
                        }
                        OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 1
                        }
                    }

                    updateUI()
                    option_view.hideOptionView()
                }

                override fun onOption3Click() {
                    when (option_view.optionViewType) {
                        OPTION_VIEW_TYPE.OPTION_VIEW_FLASH -> {
                            if (cameraMode == CameraMode.VIDEO_MODE) {
                                videoFlashIndex = 2
                                startFlashLight(false, mCameraLoader.mCameraInstance)
                            } else {
                                flashIndex = 2
                                changePhotoFlashMode()
                            }
                        }
                        OPTION_VIEW_TYPE.OPTION_VIEW_TIMER -> {
                            timerIndex = 2
                        }
                    }

                    updateUI()
                    option_view.hideOptionView()
                }
            }

            // Posted until layout is done so the countdown text sits between the top bar and the
            // bottom container.
            tv_countdown.post {
                //a workaround to adjust the position of count down text view
                val countDownParams = tv_countdown.layoutParams as FrameLayout.LayoutParams
                countDownParams.topMargin = fl_top_container.height
                countDownParams.bottomMargin = ll_bottom_container.height
                tv_countdown.layoutParams = countDownParams
            }

            updateUI()

            // Posted so changeCameraMode reads a measured tv_photo width and slides the mode row
            // to its photo position.
            ll_camera_mode_container.post {
                changeCameraMode(CameraMode.PHOTO_MODE)
            }

        }

    }

    /**
     * Back leaves the screen only when the rate dialog did not show.
     */
    override fun onBackPressed() {
        val rateDialogShown: Boolean = RateDialog.build(this).showRate()
        if (!rateDialogShown) {
            super.onBackPressed()
        }
    }

    /**
     * Results are matched by permission name because every request shares one code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (i in 0 until permissions.size) {
                if (permissions[i] == Manifest.permission.CAMERA && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // A camera grant opens the camera after a 500 ms delay.
                    Handler().postDelayed(Runnable {
                        mCameraLoader.setUpCamera(mCameraLoader.mCurrentCameraId)
                    }, 500)
                } else if (permissions[i] == Manifest.permission.READ_EXTERNAL_STORAGE && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // An audio grant is not handled, so the user has to tap the shutter again to
                    // start recording.
                    updateLatestCapturedImage()
                } else if (permissions[i] == Manifest.permission.RECORD_AUDIO && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    /**
     * Labels are treated as equal width w taken from tv_photo, and each mode shifts the row by one
     * w: photo w/2, portrait -w/2, square -3w/2, video 3w/2. With w = 200 that gives 100, -100,
     * -300 and 300, which brings the active label to the same spot.
     */
    fun changeCameraMode(cameraMode: CameraMode) {
        var transX = 0f

        val widthTextView = tv_photo.width

        // The previous mode is kept to decide the zoom restore and whether the top bar swaps.
        val previousCameraMode = this.cameraMode
        this.cameraMode = cameraMode

        when (cameraMode) {
            CameraMode.PHOTO_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#f4440e"))
                tv_video.setTextColor(Color.parseColor("#ffffff"))
                tv_square.setTextColor(Color.parseColor("#ffffff"))
                tv_portrait.setTextColor(Color.parseColor("#ffffff"))

                transX = widthTextView.toFloat() / 2
            }
            CameraMode.SQUARE_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#ffffff"))
                tv_video.setTextColor(Color.parseColor("#ffffff"))
                tv_square.setTextColor(Color.parseColor("#f4440e"))
                tv_portrait.setTextColor(Color.parseColor("#ffffff"))

                transX = -3f * widthTextView / 2
            }
            CameraMode.VIDEO_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#ffffff"))
                tv_video.setTextColor(Color.parseColor("#f4440e"))
                tv_square.setTextColor(Color.parseColor("#ffffff"))
                tv_portrait.setTextColor(Color.parseColor("#ffffff"))

                transX = 3f * widthTextView / 2
            }
            CameraMode.PORTRAIT_MODE -> {
                tv_photo.setTextColor(Color.parseColor("#ffffff"))
                tv_video.setTextColor(Color.parseColor("#ffffff"))
                tv_square.setTextColor(Color.parseColor("#ffffff"))
                tv_portrait.setTextColor(Color.parseColor("#f4440e"))
                transX = -1f * widthTextView / 2
            }
        }

        // Cancelling a running slide first stops two animators from fighting over translationX.
        if (cameraModeAnimator != null) cameraModeAnimator!!.cancel()
        cameraModeAnimator = animate(ll_camera_mode_container).duration(300).translationX(transX).onStop {
            cameraModeAnimator = null
        }.start()

        if (squareAnimator != null) squareAnimator!!.cancel()
        squareAnimator = null

        // Square mode grows bars above and below to half the extra height. Example: 1500 px of
        // content on a 1080 px wide screen gives (1500 - 1080) / 2 = 210 px each, leaving a 1080
        // px square; content no taller than the width gives 0.
        when (cameraMode) {
            CameraMode.SQUARE_MODE -> {
                val contentH = fl_rootview_container.height - fl_top_container.height - ll_bottom_container.height
                val offset = if (contentH > Ultility.getScreenWidth(baseContext)) {
                    (contentH - Ultility.getScreenWidth(baseContext)).toFloat() / 2
                } else {
                    0f
                }

                squareAnimator = animate(square_bottom_view, square_top_view).duration(300).height(offset).onStop {
                    squareAnimator = null
                }.start()
            }
            // The other modes shrink the bars from their current height to 0.
            CameraMode.PORTRAIT_MODE, CameraMode.VIDEO_MODE, CameraMode.PHOTO_MODE -> {
                squareAnimator = animate(square_bottom_view, square_top_view).duration(300).height(square_bottom_view.height.toFloat(), 0f).onStop {
                    squareAnimator = null
                }.start()
            }
        }

        // In video mode the writer alone becomes the preview filter, so the chosen filter is not
        // in the chain until switchFilter groups them.
        if (cameraMode == CameraMode.VIDEO_MODE) {
            mGPUImage.setFilter(mMovieWriter)
        } else {
            mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))
        }

        // Portrait goes to half the maximum zoom; leaving portrait restores the level zoomCamera
        // saved on the way in.
        if (cameraMode == CameraMode.PORTRAIT_MODE) {
            zoomToMiddleLevelCamera()
        } else if (previousCameraMode == CameraMode.PORTRAIT_MODE) {
            zoomCamera(previousZoomLevel)
        }

        // The top bar changes only when crossing into or out of video: the old controls fade out
        // over 300 ms and are removed, then the new ones fade in over 300 ms.
        if (changeCameraModeViewAnimator != null) changeCameraModeViewAnimator!!.cancel()
        if (previousCameraMode == CameraMode.VIDEO_MODE && cameraMode != previousCameraMode) {
            changeCameraModeViewAnimator = animate(fl_top_video).alpha(1f, 0f).duration(300).onStop {
                fl_top_video.visibility = View.GONE
            }.thenAnimate(ll_top_photo).alpha(0f, 1f).duration(300).onStart {
                ll_top_photo.visibility = View.VISIBLE
            }.onStop {
                changeCameraModeViewAnimator = null
            }.start()

            if (option_view.isShow) {
                option_view.hideOptionView()
            }

            // Leaving video turns the torch off if it was on, while videoFlashIndex keeps its
            // value.
            if (videoFlashIndex == 1) {
                startFlashLight(false, mCameraLoader.mCameraInstance)
            }
        } else if (cameraMode == CameraMode.VIDEO_MODE && cameraMode != previousCameraMode) {
            changeCameraModeViewAnimator = animate(ll_top_photo).alpha(1f, 0f).duration(300).onStop {
                ll_top_photo.visibility = View.GONE
            }.thenAnimate(fl_top_video).alpha(0f, 1f).duration(300).onStart {
                fl_top_video.visibility = View.VISIBLE
            }.onStop {
                changeCameraModeViewAnimator = null
            }.start()

            if (option_view.isShow) {
                option_view.hideOptionView()
            }
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imv_switch_camera -> {
                mCameraLoader.switchCamera()
            }
            // A tap on the current mode's label does nothing; otherwise the same three guards as
            // the swipes apply.
            R.id.tv_video -> {
                if (cameraMode != CameraMode.VIDEO_MODE) {
                    if (isFilterChooserShow) return
                    if (isRecording) return
                    if (timeLeftToCapture != 0) return

                    changeCameraMode(CameraMode.VIDEO_MODE)
                    updateUI()
                }
            }
            R.id.tv_photo -> {
                if (cameraMode != CameraMode.PHOTO_MODE) {
                    if (isFilterChooserShow) return
                    if (isRecording) return
                    if (timeLeftToCapture != 0) return

                    changeCameraMode(CameraMode.PHOTO_MODE)
                    updateUI()
                }
            }
            R.id.tv_square -> {
                if (cameraMode != CameraMode.SQUARE_MODE) {
                    if (isFilterChooserShow) return
                    if (isRecording) return
                    if (timeLeftToCapture != 0) return

                    changeCameraMode(CameraMode.SQUARE_MODE)
                    updateUI()
                }
            }
            R.id.tv_portrait -> {
                if (cameraMode != CameraMode.PORTRAIT_MODE) {
                    if (isFilterChooserShow) return
                    if (isRecording) return
                    if (timeLeftToCapture != 0) return

                    changeCameraMode(CameraMode.PORTRAIT_MODE)
                    updateUI()
                }
            }
            R.id.imv_filter -> {
                switchFilterChooser()
            }
            // In video the shutter toggles recording; in the photo modes it starts a capture or
            // countdown, or cancels a running countdown.
            R.id.imv_shot -> {
                if (cameraMode == CameraMode.VIDEO_MODE) {
                    if (!isRecording) {
                        recordVideo()
                    } else {
                        stopRecording()
                    }
                } else {
                    if (!isCapturing) {
                        if (timeLeftToCapture == 0) {

                            // Loads the countdown length for the chosen timer; a length of 0
                            // shoots at once.
                            timeLeftToCapture = TIMER_LEFT[timerIndex]

                            if (timeLeftToCapture == 0) {
                                takePhoto()
                            } else {
                                tv_countdown.setText("" + timeLeftToCapture)
                                doACountDown()
                                updateUI()
                            }
                        } else {
                            // Cancels a running countdown: count and text are cleared and alpha
                            // restored so the label is not left half faded.
                            timeLeftToCapture = 0
                            tv_countdown.text = ""
                            tv_countdown.alpha = 1f

                            if (tvTimerViewAnimator != null) tvTimerViewAnimator!!.cancel()
                            updateUI()
                        }
                    }
                }
            }
            R.id.imv_default_flash -> {
                if (option_view.isShow) {
                    option_view.hideOptionView()
                } else {
                    // The same button opens or closes the option panel, which starts with the
                    // current index highlighted.
                    option_view.showOptionView(OPTION_VIEW_TYPE.OPTION_VIEW_FLASH, flashIndex)
                }
            }
            R.id.imv_default_timer_selector -> {
                if (option_view.isShow) {
                    option_view.hideOptionView()
                } else {
                    option_view.showOptionView(OPTION_VIEW_TYPE.OPTION_VIEW_TIMER, timerIndex)
                }

            }
            R.id.ic_flash_video -> {
                if (option_view.isShow) {
                    option_view.hideOptionView()
                } else {
                    option_view.showOptionView(OPTION_VIEW_TYPE.OPTION_VIEW_FLASH, videoFlashIndex)
                }
            }
            R.id.imv_gallery -> {
                val intent = Intent(this, GalleryActivity::class.java)
                startActivity(intent)
            }
            // Toggles the grid overlay and syncs the button's selected state through updateUI.
            R.id.imv_default_grid -> {
                focusView.setShouldDrawGridView(!focusView.getShouldDrawGridView())
                updateUI()
            }
        }
    }

    /**
     * Each round fades out over 600 ms, decrements the count, then fades back in over 400 ms and
     * repeats while time is left. With 3 seconds: 2 shows at 0.6 s, 1 at 1.6 s, and at 2.6 s the
     * count reaches 0 and the photo is taken.
     */
    private fun doACountDown() {
        if (tvTimerViewAnimator != null) tvTimerViewAnimator!!.cancel()

        tvTimerViewAnimator = animate(tv_countdown).alpha(1f, 0f).duration(600).onStop {
            timeLeftToCapture--
            if (timeLeftToCapture == 0) {
                updateUI()
                tv_countdown.text = ""
                takePhoto()
            } else {
                tv_countdown.setText("" + timeLeftToCapture)
            }
        }.thenAnimate(tv_countdown).alpha(0f, 1f).duration(400).onStop {
            tvTimerViewAnimator = null
            // The fade-in that follows the last count still runs with empty text but does not
            // start another round.
            if (timeLeftToCapture != 0) {
                doACountDown()
            }
        }.start()
    }

    /**
     * Does nothing when no camera is open or zoom is unsupported; the current zoom is stored
     * before the new one is applied.
     */
    fun zoomCamera(zoomLevel: Int) {
        if (mCameraLoader.mCameraInstance != null) {
            val cameraParams = mCameraLoader.mCameraInstance!!.parameters

            if (cameraParams.isZoomSupported) {
                previousZoomLevel = cameraParams.zoom
                cameraParams.zoom = zoomLevel
                mCameraLoader.mCameraInstance?.parameters = cameraParams
            }
        }

    }

    /**
     * Integer division rounds down, so a maximum of 99 gives level 49.
     */
    fun zoomToMiddleLevelCamera() {
        if (mCameraLoader.mCameraInstance != null) {
            val cameraParams = mCameraLoader.mCameraInstance!!.parameters
            val maxLevel = cameraParams.maxZoom

            zoomCamera(maxLevel / 2)
        }
    }

    /**
     * Switches to auto focus mode where supported, turns the view rectangles into camera areas of
     * weight 1000, applies them and starts an autofocus whose result goes to ManualFocusCallback;
     * any exception is printed and the request is dropped.
     */
    fun manualFocus(localFocusRect: Rect, localMeteringRect: Rect) {
        try {
            if (mCameraLoader.mCameraInstance != null) {
                val cameraParams = mCameraLoader.mCameraInstance!!.parameters

                if (cameraParams.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    cameraParams.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                }

                // Maps view pixels to the camera's -1000..1000 scale on each axis. For example, a
                // 1080 px wide preview gives factorX ≈ 1.852, so a tap rect starting at x = 540
                // starts at 0.
                val factorX = 2000 / cameraPreview!!.width.toFloat()
                val factorY = 2000 / cameraPreview!!.height.toFloat()

                val focusLeft = (localFocusRect.left * factorX - 1000).toInt()
                val focusTop = (localFocusRect.top * factorY - 1000).toInt()
                // Right and bottom add the scaled size to the shifted edge: a 100 px wide rect at
                // x = 540 on a 1080 px preview becomes 0 to 185.
                val focusRect = Rect(
                        focusLeft,
                        focusTop,
                        (focusLeft + localFocusRect.width() * factorX).toInt(),
                        (focusTop + localFocusRect.height() * factorY).toInt()
                )

                val meteringLeft = (localMeteringRect.left * factorX - 1000).toInt()
                val meteringTop = (localMeteringRect.top * factorY - 1000).toInt()
                val meteringRect = Rect(
                        meteringLeft,
                        meteringTop,
                        (meteringLeft + localMeteringRect.width() * factorX).toInt(),
                        (meteringTop + localMeteringRect.height() * factorY).toInt()
                )

                cameraParams.focusAreas = arrayListOf(Camera.Area(focusRect, 1000))

                // Metering areas are set only when the camera reports at least one.
                if (cameraParams.maxNumMeteringAreas > 0)
                    cameraParams.meteringAreas = arrayListOf(Camera.Area(meteringRect, 1000))  // set the metering area when supported

                mCameraLoader.mCameraInstance?.parameters = cameraParams

                // focusView draws its focus indicator before autofocus starts.
                focusView?.onAutoFocusBegin(localFocusRect)

                mCameraLoader.mCameraInstance?.autoFocus(ManualFocusCallback(this, localFocusRect, localMeteringRect))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Hides the mode row at once, then grows the strip from its current height to the height saved
     * in its tag, so a show that interrupts a hide continues from where it stopped.
     */
    private fun  showFilterChooser() {
        ll_camera_mode_container.visibility = View.INVISIBLE

        val filterChooserHeight = rv_filter.tag as Int

        if (filterAnimator != null) filterAnimator!!.cancel()

        filterAnimator = animate(rv_filter).height(rv_filter.height.toFloat(), filterChooserHeight.toFloat()).duration(250).onStop {
            filterAnimator = null
        }.start()
    }

    /**
     * The mode row returns only when the collapse finishes, so it never overlaps the shrinking
     * strip.
     */
    private fun hideFilterChooser() {
        if (filterAnimator != null) filterAnimator!!.cancel()

        filterAnimator = animate(rv_filter).height(rv_filter.height.toFloat(), 0f).duration(250).onStop {
            filterAnimator = null

            ll_camera_mode_container.visibility = View.VISIBLE
        }.start()
    }

    /**
     * The flag flips before updateUI runs so the filter icon matches the new state.
     */
    private fun switchFilterChooser() {
        isFilterChooserShow = !isFilterChooserShow

        if (isFilterChooserShow) {
            showFilterChooser()
        } else {
            hideFilterChooser()
        }

        updateUI()
    }

    private fun takePhoto() {
        // Without an open camera no picture callback would clear isCapturing.
        isCapturing = mCameraLoader.mCameraInstance != null

        // Rotation is read at shutter time, so it follows the device orientation at the moment of
        // capture.
        val rotation = getPhotoRotation()
        if (mCameraLoader.mCameraInstance != null)
            mCameraLoader.mCameraInstance?.takePicture(null, null, TakePhotoCallback(this, rotation))
    }

    /**
     * Without audio permission it only requests it and returns; otherwise it sets the recording
     * hint, creates the output file, puts a new writer behind the chosen filter and starts the
     * per-second ticker.
     */
    private fun recordVideo() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_REQUEST_CODE)
        } else {
            if (!isRecording) {
                isRecording = true
                runOnUiThread(RecordVideoSound)

                val cameraParams = mCameraLoader.mCameraInstance?.parameters
                cameraParams?.setRecordingHint(true)
                mCameraLoader.mCameraInstance?.parameters = cameraParams

                currentRecordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO)

                // Each recording gets a new writer sized to the preview view, behind the chosen
                // filter.
                mMovieWriter = GPUImageMovieWriter()
                switchFilter(mFilterIndex)
                // The video is encoded at the preview view's pixel size.
                mMovieWriter.startRecording(currentRecordFile?.absolutePath, cameraPreview.width, cameraPreview.height)

                updateUI()

                recordingTime = 0
                // Posted without delay, so recordingTime becomes 1 on the first tick and grows by
                // one each second after.
                recordingHandler.post(recordingRunnable)
            }
        }
    }

    /**
     * The ticker is removed before the time is reset so no late tick can overwrite the cleared
     * display; the writer is then stopped and replaced, and the media scanner is told about the
     * new file.
     */
    fun stopRecording() {
        if (isRecording) {
            isRecording = false
            recordingHandler.removeCallbacks(recordingRunnable)
            recordingTime = 0

            updateRecordUI()

            val cameraParams = mCameraLoader.mCameraInstance?.parameters
            cameraParams?.setRecordingHint(false)
            mCameraLoader.mCameraInstance?.parameters = cameraParams

            mMovieWriter.stopRecording()
            mMovieWriter = GPUImageMovieWriter()

            //run media scanner intent
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = Uri.fromFile(currentRecordFile)
            sendBroadcast(mediaScanIntent)

            runOnUiThread(StopRecordingSound)

            updateUI()
        }
    }

    /**
     * recordingTime is in seconds and is multiplied by 1000 for Ultility.getTimeInStr.
     */
    fun updateRecordUI() {
        Ultility.log("updateRecordUI $recordingTime")
        tv_record_time.setText(Ultility.getTimeInStr(recordingTime * 1000))
    }

    /**
     * Returns null when the folder cannot be created or the type is unknown; names carry a
     * second-resolution timestamp, so two captures in the same second get the same name.
     */
    fun getOutputMediaFile(type: Int): File? {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), CAMERA_DIR)
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Ultility.log("failed to create directory")
                return null
            }
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        var mediaFile: File? = null
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = File(mediaStorageDir.path + File.separator + "VID_" + timeStamp + ".mp4")
        }
        return mediaFile
    }

    /**
     * Back camera: (sensor + device) % 360, e.g. 90 and 90 give 180. Front camera: (sensor -
     * device + 360) % 360 + 180, e.g. 270 and 0 give 450, so front results range from 180 to 539.
     */
    private fun getPhotoRotation(): Int {
        val rotation: Int
        val orientation = mOrientationListener.getRememberedNormalOrientation()
        val info = android.hardware.Camera.CameraInfo()
        android.hardware.Camera.getCameraInfo(mCameraLoader.mCurrentCameraId, info)
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation - orientation + 360) % 360 + 180
        } else {
            rotation = (info.orientation + orientation) % 360
        }
        return rotation
    }

    /**
     * A focus rectangle left from before the pause is cleared first.
     */
    override fun onResume() {
        super.onResume()
        if (focusView != null && focusView.getCurrentFocusRect() != null) {
            focusView?.onAutoFocusComplete()
        }

        // The first resume skips camera setup because onCreate already started it.
        if (resumeTime != 0) {
            mCameraLoader.onResume()
        }
        resumeTime = (resumeTime + 1) % 1000

        updateLatestCapturedImage()
    }

    /**
     * The camera is released before super.onPause.
     */
    override fun onPause() {

        mCameraLoader.onPause()
        super.onPause()

        // A recording is ended here directly rather than through stopRecording: only the writer
        // and ticker are stopped and the time display is reset.
        if (isRecording) {
            isRecording = false
            mMovieWriter.stopRecording()
            recordingHandler.removeCallbacks(recordingRunnable)
            recordingTime = 0

            updateRecordUI()
        }
    }

    /**
     * Thumbnails are recycled and nulled; quitSafely lets messages already due on the camera
     * thread finish before it stops.
     */
    override fun onDestroy() {
        super.onDestroy()

        for (filter in mFilterList) {
            filter.filterBitmap?.recycle()
            filter.filterBitmap = null
        }
        mCameraLoader.mCameraHandlerThread?.quitSafely()
    }

    /**
     * Owns the open camera, its id and the camera thread; setup and preview start are posted to
     * that thread, while release runs on the caller's thread.
     */
    inner class CameraLoader {
        val activity = this@MainActivity
        var mCurrentCameraId = 0
        var mCameraInstance: android.hardware.Camera? = null

        var mCameraHandler: Handler? = null
        var mCameraHandlerThread: HandlerThread? = null

        fun onResume() {
            val permissionResult = ContextCompat.checkSelfPermission(this@MainActivity.baseContext, Manifest.permission.CAMERA)
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                setUpCamera(mCurrentCameraId)
            }
        }

        fun onPause() {
            releaseCamera()
        }

        fun switchCamera() {
            releaseCamera()
            // Cycles through camera ids; with two cameras the id goes 0, 1, 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras()
            setUpCamera(mCurrentCameraId)
        }

        fun setUpCamera(id: Int) {
            // The thread is created on first use and reused for every later setup and switch.
            if (mCameraHandlerThread == null) {
                mCameraHandlerThread = HandlerThread("CAMERA_THREAD")
                mCameraHandlerThread?.start()

                mCameraHandler = Handler(mCameraHandlerThread?.looper)
            }

            // Only posts the work, so this returns before the camera is set up.
            mCameraHandler?.post(SetUpCameraRunnable(this, id))
        }

        fun startCameraPreview() {
            mCameraHandler?.post(StartCameraPreviewRunnable(this))
        }

        /**
         * Returns null when openCamera throws; the exception is printed and not rethrown.
         */
        internal fun getCameraInstance(id: Int): android.hardware.Camera? {
            var c: android.hardware.Camera? = null
            try {
                c = mCameraHelper.openCamera(id) // attempt to get a Camera instance
            } catch (e: Exception) {
                e.printStackTrace()
                // Camera is not available (in use or does not exist)
            }

            return c // returns null if camera is unavailable
        }

        /**
         * The preview callback is cleared before release, and the field is set to null so the null
         * checks elsewhere skip camera calls.
         */
        private fun releaseCamera() {
            mCameraInstance?.setPreviewCallback(null)
            mCameraInstance?.release()
            mCameraInstance = null
        }
    }

    /**
     * One listener serves every row; onClick resolves the tapped row's position from its view.
     */
    inner class FilterAdapter : RecyclerView.Adapter<FilterVH>(), View.OnClickListener {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FilterVH {
            val root = LayoutInflater.from(baseContext).inflate(R.layout.item_filter, parent, false)

            return FilterVH(root)
        }

        override fun onBindViewHolder(holder: FilterVH?, position: Int) {
            holder?.itemView?.setOnClickListener(this)

            holder?.tv_filter_name?.setText(mFilterList[position].name)

            // Rows whose thumbnail has not been rendered yet show the raw drawable through Glide,
            // without disk caching.
            if (mFilterList[position].filterBitmap == null) {
                Glide.with(baseContext).load(R.drawable.ic_filter_thumb)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder?.imv_filter_type)
            } else {
                holder?.imv_filter_type?.setImageBitmap(mFilterList[position].filterBitmap)
            }

            // The border marks the row at mFilterIndex.
            if (mFilterIndex == position) {
                holder?.imv_filter_border?.visibility = View.VISIBLE
            } else {
                holder?.imv_filter_border?.visibility = View.GONE
            }
        }


        override fun getItemCount(): Int {
            return mFilterList.size
        }

        /**
         * The loop only redraws the previously selected row, if its index is in range, to remove
         * its border; the new row is then switched to and redrawn.
         */
        override fun onClick(v: View?) {
            val childAdapterPos = rv_filter.getChildAdapterPosition(v)
            for (i in 0 until mFilterList.size) {
                if (i == mFilterIndex) {
                    rv_filter.adapter.notifyItemChanged(i)
                    break
                }
            }
            switchFilter(childAdapterPos)
            rv_filter.adapter.notifyItemChanged(childAdapterPos)
        }

    }

    /**
     * Caches the row's thumbnail, name and border views.
     */
    class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imv_filter_type = itemView.findViewById<RoundedImageView>(R.id.imv_filter_type)
        val tv_filter_name = itemView.findViewById<TextView>(R.id.tv_filter_name)
        val imv_filter_border = itemView.findViewById<ImageView>(R.id.imv_filter_border)
    }

    /**
     * Synchronized on the activity. In video mode the filter and the writer form a group so
     * recorded frames carry the filter; otherwise the filter alone is set.
     */
    @Synchronized fun switchFilter(filterIndex: Int) {
        mFilterIndex = filterIndex

        if (cameraMode == CameraMode.VIDEO_MODE) {
            val filterGroup = GPUImageFilterGroup()
            filterGroup.addFilter(getFilterFromFilterList(baseContext, mFilterIndex))
            filterGroup.addFilter(mMovieWriter)

            mGPUImage.setFilter(filterGroup)
        } else {
            mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))
        }

    }

    /**
     * An empty path means no image was found and the button is left unchanged.
     */
    fun updateLatestCapturedImage() {
        Ultility.log("updateLatestCapturedImage")
        val imagePath = getLatestImage(baseContext)
        if (imagePath != "") {
            runOnUiThread {
                Glide.with(baseContext).load(imagePath).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .centerCrop()
                        .into(imv_gallery)
            }
        }
    }

    /**
     * Rebuilds icons and colors from the current fields; call it after any change to mode, timer,
     * flash, grid, recording or countdown state.
     */
    fun updateUI() {
        when (cameraMode) {
            CameraMode.VIDEO_MODE -> {
                if (!isRecording) {
                    imv_shot.setImageResource(R.drawable.camera_video_selector)
                } else {
                    imv_shot.setImageResource(R.drawable.camera_video_stop_selector)
                }
            }
            else -> {
                if (timerIndex == 0) {
                    imv_shot.setImageResource(R.drawable.camera_shot_selector)
                } else {
                    // The countdown shutter icon appears only while a timer is chosen and a
                    // countdown is running.
                    if (timeLeftToCapture != 0) {
                        imv_shot.setImageResource(R.drawable.camera_shot_countdown_selector)
                    } else {
                        imv_shot.setImageResource(R.drawable.camera_shot_selector)
                    }
                }
            }
        }


        if (isFilterChooserShow)
            imv_filter.setImageResource(R.drawable.ic_effect_selected)
        else
            imv_filter.setImageResource(R.drawable.ic_effect)

        // Video mode uses partly transparent black bars so the preview shows through; other modes
        // use opaque black.
        val color = if (cameraMode == CameraMode.VIDEO_MODE) Color.parseColor("#B3000000") else Color.parseColor("#000000")
        fl_top_container.setBackgroundColor(color)
        rv_filter.setBackgroundColor(color)
        ll_bottom_container.setBackgroundColor(color)

        when(timerIndex){
            0 -> {
                imv_default_timer_selector.setImageResource(R.drawable.ic_timer)
            }
            1, 2 -> {
                imv_default_timer_selector.setImageResource(R.drawable.ic_timer_selected)
            }
        }

        when(flashIndex){
            0 -> {
                imv_default_flash.setImageResource(R.drawable.ic_flash_auto)
            }
            1 -> {
                imv_default_flash.setImageResource(R.drawable.ic_flash_on)
            }
            2 -> {
                imv_default_flash.setImageResource(R.drawable.ic_flash_off)
            }
        }

        // This later assignment overrides the timer icon set in the block above, and
        // tv_timer_selected stays empty when no timer is chosen.
        imv_default_timer_selector.setImageResource(if (timerIndex == 0) R.drawable.ic_timer_selector else R.drawable.ic_timer_selected)
        tv_timer_selected.setText(if (timerIndex == 0) "" else TIMER_LEFT_TEXT[timerIndex])

        when(videoFlashIndex){
            0 -> {
                ic_flash_video.setImageResource(R.drawable.ic_flash_auto)
            }
            1 -> {
                ic_flash_video.setImageResource(R.drawable.ic_flash_on)
            }
            2 -> {
                ic_flash_video.setImageResource(R.drawable.ic_flash_off)
            }
        }

        // The grid button's selected state follows focusView.
        imv_default_grid.isSelected = focusView.getShouldDrawGridView()
    }

    /**
     * Does nothing without an open camera.
     */
    fun changePhotoFlashMode() {
        val cameraParams = mCameraLoader.mCameraInstance?.parameters
        when (flashIndex) {
            0 -> {
                cameraParams?.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)
            }
            1 -> {
                cameraParams?.setFlashMode(Camera.Parameters.FLASH_MODE_ON)
            }
            2 -> {
                cameraParams?.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            }
        }
        // A camera without this flash mode, such as a front camera without flash, refuses it.
        if (cameraParams?.supportedFlashModes?.contains(cameraParams.flashMode) == true)
            mCameraLoader.mCameraInstance?.parameters = cameraParams
    }

    /**
     * Torch on or off for video; does nothing when camera is null or has no such flash mode.
     */
    fun startFlashLight(show: Boolean, camera: Camera?) {
        val p = camera?.parameters
        if (show) {
            p?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            if (p?.supportedFlashModes?.contains(p.flashMode) == true) camera?.parameters = p
        } else {
            p?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            if (p?.supportedFlashModes?.contains(p.flashMode) == true) camera?.parameters = p
        }
    }

    /**
     * Holds a strip entry: name shown under the thumbnail, filterBitmap filled by the background
     * loop and recycled in onDestroy, and filterType used to render the thumbnail.
     */
    data class FilterEntity(var name: String,
                            var filterBitmap: Bitmap? = null,
                            var filterType: GPUImageFilter?)
}
