package com.hi.camera.selfie.activity

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Environment
import com.hi.camera.selfie.filter.IFAmaroFilter
import com.hi.camera.selfie.filter.IFBrannanFilter
import com.hi.camera.selfie.filter.IFEarlybirdFilter
import com.hi.camera.selfie.filter.IFHefeFilter
import com.hi.camera.selfie.filter.IFInkwellFilter
import com.hi.camera.selfie.filter.IFLomoFilter
import com.hi.camera.selfie.filter.IFNashvilleFilter
import com.hi.camera.selfie.filter.IFSierraFilter
import com.hi.camera.selfie.filter.IFWaldenFilter
import java.io.File
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter

/**
 * Flash option labels: index 0 auto, 1 on, 2 off.
 */
val FLASH_TEXT = arrayOf("Auto", "On", "Off")

/**
 * Seconds to wait per timer index; index 0 shoots at once.
 */
val TIMER_LEFT = intArrayOf(0, 3, 10)

val TIMER_LEFT_TEXT = arrayOf("Off", "3s", "10s")

/**
 * A new filter of the kind at [index] in the filter lists of MainActivity and EditActivity; the
 * order here must match theirs. Unknown indexes give the plain filter.
 */
fun getFilterFromFilterList(context: Context, index: Int): GPUImageFilter {
    return when (index) {
        1 -> GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.3f, 0.75f)
        2 -> GPUImageGrayscaleFilter()
        3 -> IFAmaroFilter(context)
        4 -> IFBrannanFilter(context)
        5 -> IFSierraFilter(context)
        6 -> IFEarlybirdFilter(context)
        7 -> IFHefeFilter(context)
        8 -> IFLomoFilter(context)
        9 -> IFNashvilleFilter(context)
        10 -> GPUImageColorInvertFilter()
        11 -> IFWaldenFilter(context)
        12 -> GPUImageSepiaFilter()
        13 -> GPUImageBulgeDistortionFilter()
        14 -> GPUImageToonFilter()
        15 -> GPUImageSketchFilter()
        16 -> GPUImageDilationFilter()
        17 -> IFInkwellFilter(context)
        else -> GPUImageFilter()
    }
}

fun checkCameraHardware(context: Context): Boolean {
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
}

/**
 * Absolute path of the newest file in the app's Pictures folder (by last modified, then name), or
 * "" when the folder is missing or empty.
 */
fun getLatestImage(context: Context): String {
    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.CAMERA_DIR)
    val files = dir.listFiles() ?: return ""
    val latest = files.filter { it.isFile && !it.name.startsWith(".") }
            .maxWithOrNull(compareBy<File>({ it.lastModified() }, { it.name }))
    return latest?.absolutePath ?: ""
}
