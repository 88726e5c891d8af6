/*
 * Extends ViewPager so that an IllegalArgumentException raised while deciding whether to intercept
 * a touch is caught instead of crashing.
 */
package com.hi.camera.selfie.custom

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class BugwithPhotoViewViewPager : ViewPager {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Swallow the IllegalArgumentException the pager can throw on multi-touch gestures
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // Returning false means the pager skips intercepting that event and leaves it to its
            // child views.
            false
        }

    }
}
