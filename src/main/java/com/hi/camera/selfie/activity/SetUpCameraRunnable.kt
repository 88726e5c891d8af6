/*
 * Opens the camera with the given id and sets it up for still capture before binding it to the
 * GPUImage preview. It picks preview and picture sizes through CameraUltils and sizes the preview
 * view to the screen width. It sets focus, stabilization, recording hint and white balance, and
 * applies them all in one call. Then it works out the rotation and mirroring for the current
 * camera, chooses the video writer or the selected photo filter, and hands the camera to GPUImage.
 */
package com.hi.camera.selfie.activity

import android.hardware.Camera
import com.hi.camera.selfie.R
import com.hi.camera.selfie.camera.CameraPreview
import com.hi.camera.selfie.enum_.CameraMode
import com.hi.camera.selfie.gpuimage.CameraHelper
import com.hi.camera.selfie.ultils.CameraUltils
import com.hi.camera.selfie.ultils.Ultility

class SetUpCameraRunnable(
        private val loader: MainActivity.CameraLoader,
        private val id: Int)
    : Runnable {

    override fun run() {
        loader.mCameraInstance = loader.getCameraInstance(id)
        // This fails with a null-pointer exception if getCameraInstance returned null.
        val parameters = loader.mCameraInstance!!.parameters
        for (size in parameters.supportedPreviewSizes) {
            Ultility.log("support preview = (" + size.width + ", " + size.height + ")")
        }
        val result = CameraUltils.determinSize(parameters)
        val previewSize = result.previewSize
        val pictureSize = result.pictureSize
        Ultility.log("previewSize = (" + previewSize.width + ", " + previewSize.height + ")")
        Ultility.log("pictureSize = (" + pictureSize.width + ", " + pictureSize.height + ")")
        val surfaceWidth = Ultility.getScreenWidth(loader.activity.baseContext)
        // The height keeps the preview's aspect ratio at full screen width: a 1080-pixel screen
        // with a 1280x720 preview gives 1080 * 1280 / 720 = 1920.
        val surfaceHeight = (surfaceWidth.toFloat() * previewSize.width / previewSize.height).toInt()
        loader.activity.findViewById<CameraPreview>(R.id.cameraPreview).layoutParams.width = surfaceWidth
        loader.activity.findViewById<CameraPreview>(R.id.cameraPreview).layoutParams.height = surfaceHeight
        parameters.setPreviewSize(previewSize.width, previewSize.height)
        // The focus choice matches the one after manual focus: continuous-picture first, then
        // auto, otherwise unchanged.
        if (parameters.supportedFocusModes.contains("continuous-picture")) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        } else if (parameters.supportedFocusModes.contains("auto")) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
        }
        parameters.setPictureSize(pictureSize.width, pictureSize.height)
        if (parameters.isVideoStabilizationSupported) {
            parameters.videoStabilization = false
        }
        parameters.setRecordingHint(false)
        // A camera without white balance settings gives no list.
        val whiteBalances = parameters.supportedWhiteBalance ?: emptyList<String>()
        // Twilight white balance is set only when the camera lists it; the other entries are just
        // logged.
        for (wb in whiteBalances) {
            Ultility.log("supportWhiteBalance = $wb")
            if (wb == Camera.Parameters.WHITE_BALANCE_TWILIGHT) {
                parameters.whiteBalance = Camera.Parameters.WHITE_BALANCE_TWILIGHT
            }
        }
        // Every setting above reaches the camera only through this assignment, so later edits to
        // parameters need another assignment.
        loader.mCameraInstance?.parameters = parameters
        val orientation = loader.activity.mCameraHelper
                .getCameraDisplayOrientation(
                        loader.activity,
                        loader.mCurrentCameraId)
        val cameraInfo = CameraHelper.CameraInfo2()
        loader.activity.mCameraHelper.getCameraInfo(loader.mCurrentCameraId, cameraInfo)
        // Only a front-facing camera has its frames flipped horizontally.
        val flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        // Video mode sends frames through the movie writer filter; any other mode uses the photo
        // filter at mFilterIndex.
        if (loader.activity.cameraMode == CameraMode.VIDEO_MODE) {
            loader.activity.mGPUImage.setFilter(loader.activity.mMovieWriter)
        } else {
            loader.activity.mGPUImage.setFilter(getFilterFromFilterList(loader.activity.baseContext, loader.activity.mFilterIndex))
        }
        loader.activity.mGPUImage.setUpCamera(loader.mCameraInstance, orientation, flipHorizontal, false)
    }
}
