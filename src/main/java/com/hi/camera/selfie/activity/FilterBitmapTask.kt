/*
 * Runs in Anko's background async context. It renders every filter in the activity's list onto one
 * source bitmap and stores each result on its filter entry, then refreshes the filter list on the
 * UI thread.
 */
package com.hi.camera.selfie.activity

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import com.hi.camera.selfie.R
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class FilterBitmapTask(private val activity: MainActivity,
                       private val rawFilterBmp: Bitmap
): (AnkoAsyncContext<MainActivity>) -> Unit{

    override fun invoke(it: AnkoAsyncContext<MainActivity>) {
        for (filterEntity in activity.mFilterList) {
            // The shared filterGPUImage gets a new filter and then the image for each entry, so
            // its output here always matches the current entry.
            activity.filterGPUImage.setFilter(filterEntity.filterType)
            activity.filterGPUImage.setImage(rawFilterBmp)
            filterEntity.filterBitmap = activity.filterGPUImage.bitmapWithFilterApplied
        }
        // The adapter is refreshed only after every bitmap is set, so the list redraws once with
        // all previews.
        it.uiThread {
            activity.findViewById<RecyclerView>(R.id.rv_filter).adapter.notifyDataSetChanged()
        }
    }

}
