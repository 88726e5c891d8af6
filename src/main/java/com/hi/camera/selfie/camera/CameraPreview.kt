/*
 * Subclasses GPUImage's GLTextureView with only the code and XML-inflation constructors, adding no
 * behaviour of its own.
 */
package com.hi.camera.selfie.camera

import android.content.Context
import android.util.AttributeSet

import jp.co.cyberagent.android.gpuimage.GLTextureView

class CameraPreview : GLTextureView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)
}
