/*
 * Lets the user edit one gallery image by loading it from the intent, applying a chosen GPU
 * filter, cropping it through UCrop, and writing the result back over the source file. rawBitmap
 * holds the unfiltered, mutable copy and filteredBitmap holds the shown result. switchFilter
 * always derives the result from rawBitmap, so a finished crop replaces rawBitmap and then calls
 * switchFilter again with the remembered mFilterIndex. A horizontal RecyclerView lists the filters
 * with thumbnails rendered in the background from one shared drawable; tapping an entry calls
 * switchFilter and redraws the old and new rows. The list starts collapsed, and the filter button
 * animates it open or shut.
 */
package com.hi.camera.selfie.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.github.florent37.viewanimator.ViewAnimator
import com.github.florent37.viewanimator.ViewAnimator.animate
import com.hi.camera.selfie.R
import com.hi.camera.selfie.filter.IFAmaroFilter
import com.hi.camera.selfie.filter.IFBrannanFilter
import com.hi.camera.selfie.filter.IFEarlybirdFilter
import com.hi.camera.selfie.filter.IFHefeFilter
import com.hi.camera.selfie.filter.IFInkwellFilter
import com.hi.camera.selfie.filter.IFLomoFilter
import com.hi.camera.selfie.filter.IFNashvilleFilter
import com.hi.camera.selfie.filter.IFSierraFilter
import com.hi.camera.selfie.filter.IFWaldenFilter
import com.makeramen.roundedimageview.RoundedImageView
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter

import kotlinx.android.synthetic.main.activity_edit.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

/**
 * Expects an Intent extra named "ImageItem"; it reports RESULT_OK only after the file is written,
 * and RESULT_CANCELED when Cancel is tapped.
 */
class EditActivity : AppCompatActivity() {

    /**
     * Mutable ARGB_8888 copy of the loaded or cropped image; it stays null until Glide delivers
     * the first image.
     */
    var rawBitmap: Bitmap? = null
    /**
     * What photo_view shows and what Done saves; the activity recycles it whenever it is replaced
     * and again in onDestroy.
     */
    var filteredBitmap: Bitmap? = null

    /**
     * Position in mFilterList of the active filter; 0 is handled by switchFilter with a plain copy
     * instead of a GPU pass, and the value is kept across crops so the new image gets the same
     * filter.
     */
    var mFilterIndex: Int = 0
    /**
     * Flipped before the animation starts, so a second tap during an animation reverses it.
     */
    var isFilterChooserShow: Boolean = false

    /**
     * The order of entries fixes each filter's index, and index 0 must stay the pass-through entry
     * that switchFilter special-cases.
     */
    lateinit var mFilterList: ArrayList<FilterEntity>

    /**
     * filterBitmap starts null and is filled with a preview by the background task in onCreate;
     * until then the adapter shows the plain thumbnail drawable.
     */
    data class FilterEntity(var name: String, var filterBitmap: Bitmap?, var filterType: GPUImageFilter?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit)

        // The vignette is centred at the middle of the image, black, and fades between 0.3 and
        // 0.75.
        mFilterList = arrayListOf(
                FilterEntity("None", null, GPUImageFilter()),
                FilterEntity("Vignette", null, GPUImageVignetteFilter(
                        PointF(0.5f, 0.5f),
                        floatArrayOf(0.0f, 0.0f, 0.0f),
                        0.3f,
                        0.75f)),
                FilterEntity("Gray scale", null, GPUImageGrayscaleFilter()),
                FilterEntity("Amaro", null, IFAmaroFilter(baseContext)),
                FilterEntity("Brannan", null, IFBrannanFilter(baseContext)),
                FilterEntity("Sierra", null, IFSierraFilter(baseContext)),
                FilterEntity("Earlybird", null, IFEarlybirdFilter(baseContext)),
                FilterEntity("Hefe", null, IFHefeFilter(baseContext)),
                FilterEntity("Lomo", null, IFLomoFilter(baseContext)),
                FilterEntity("Nashville", null, IFNashvilleFilter(baseContext)),
                FilterEntity("Start", null, GPUImageColorInvertFilter()),
                FilterEntity("Walden", null, IFWaldenFilter(baseContext)),
                FilterEntity("Sepia", null, GPUImageSepiaFilter()),
                FilterEntity("Distortion", null, GPUImageBulgeDistortionFilter()),
                FilterEntity("Toon", null, GPUImageToonFilter()),
                FilterEntity("Sketch", null, GPUImageSketchFilter()),
                FilterEntity("Dilation", null, GPUImageDilationFilter()),
                FilterEntity("Inkwell", null, IFInkwellFilter(baseContext)))


        // imageUri is used for display and as the crop source, while imageRealPath is the file
        // that Done overwrites.
        val imageItem = intent.getParcelableExtra<GalleryActivity.ImageItem>("ImageItem")
        // With the disk cache off, Glide reads the image from its source each time instead of from
        // a cached copy.
        Glide.with(this)
                .load(imageItem.imageUri)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        // Copying gives the activity its own mutable bitmap that it can recycle
                        // without touching Glide's resource; a null resource leaves rawBitmap
                        // null.
                        rawBitmap = resource?.copy(Bitmap.Config.ARGB_8888, true)
                        // Renders the current filter, which is index 0 on first load, once the
                        // pixels exist.
                        switchFilter(mFilterIndex)
                    }
                })

        imv_crop.setOnClickListener {
            // Crop
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // UCrop writes to the fixed file cropTemp in the public Pictures folder, so each crop
            // overwrites the previous one; cropping always starts from imageUri, not from an
            // earlier crop, and the result returns through onActivityResult.
            val file = File(path, "cropTemp")
            UCrop.of(imageItem.imageUri, Uri.fromFile(file))
                    .start(this@EditActivity)
        }

        imv_filter.setOnClickListener {
            // Toggle the filter chooser
            switchFilterChooser()
        }

        tv_done.setOnClickListener {
            // Save current bitmap
            val pDialog = ProgressDialog(this@EditActivity)
            pDialog.setMessage("Saving change ...")
            pDialog.setTitle("Save")
            pDialog.show()
            doAsync {
                // Overwrites the image at imageRealPath with a PNG; the quality argument of 100
                // has no effect for PNG. Before the photo is shown there is nothing to write, and the
                // file is left as it is.
                var file = File(imageItem.imageRealPath)
                val outputStream: FileOutputStream
                try {
                    val bitmap = filteredBitmap ?: throw IOException("the photo is not loaded yet")
                    outputStream = FileOutputStream(file)
                    file.parentFile.mkdirs()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.close()
                    // Only after a successful write does the activity report RESULT_OK and close.
                    uiThread {
                        pDialog.dismiss()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    uiThread {
                        pDialog.dismiss()
                        toast("Error occurs, ${e.message}")
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    uiThread {
                        pDialog.dismiss()
                        toast("Error occurs, ${e.message}")
                    }
                }


            }

        }
        tv_cancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        rv_filter.layoutManager = LinearLayoutManager(this, LinearLayout.HORIZONTAL, false)
        rv_filter.adapter = FilterAdapter()
        // post runs after the first layout, so height is already the measured full height, which
        // showFilterChooser later reads back from the tag as its target.
        rv_filter.post {
            // Remember the full height in the tag, then collapse rv_filter
            rv_filter.setTag(rv_filter.height)
            (rv_filter.layoutParams as LinearLayout.LayoutParams).height = 0
            (rv_filter.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
            // Assigning the params back makes the view request a new layout, so the zero height
            // takes effect.
            rv_filter.layoutParams = rv_filter.layoutParams
        }


        // Prepare filter image bitmap
        val rawFilterBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_filter_thumb)
        // One GPUImage is reused, with its filter and source swapped for each entry in list order,
        // and the adapter refresh waits until every entry has its preview.
        doAsync {
            var filterGPUImage = GPUImage(this@EditActivity)
            mFilterList.forEach {
                filterGPUImage.setFilter(it.filterType)
                filterGPUImage.setImage(rawFilterBmp)
                it.filterBitmap = filterGPUImage.bitmapWithFilterApplied
            }
            uiThread {
                rv_filter.adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The isRecycled checks skip bitmaps already freed by switchFilter or by a crop.
     */
    override fun onDestroy() {
        super.onDestroy()
        rawBitmap?.run {
            if (!isRecycled) recycle()
        }
        filteredBitmap?.run {
            if (!isRecycled) recycle()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed crops are ignored, leaving the current image in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                UCrop.REQUEST_CROP -> {
                    // UCrop.getOutput reads the result Uri from the returned intent.
                    val resultUri = UCrop.getOutput(data!!)
                    // Release rawBitmap and reapply the current filter to the cropped image
                    Glide.with(this)
                            .load(resultUri)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                    rawBitmap?.run {
                                        if (!isRecycled) recycle()
                                    }
                                    rawBitmap = resource?.copy(Bitmap.Config.ARGB_8888, true)
                                    switchFilter(mFilterIndex)
                                }
                            })

                }
            }
        }
    }

    @Synchronized fun switchFilter(filterIndex: Int) {
        mFilterIndex = filterIndex
        if (mFilterIndex == 0) {
            filteredBitmap?.run {
                if (!isRecycled) recycle()
            }
            // Copying keeps rawBitmap separate, so recycling filteredBitmap later does not free
            // the raw image.
            filteredBitmap = rawBitmap?.copy(Bitmap.Config.ARGB_8888, true)
            photo_view.setImageBitmap(filteredBitmap)
        } else {
            val pDialog = ProgressDialog(this@EditActivity)
            pDialog.setMessage("Please wait ...")
            pDialog.setTitle("Image Processing")
            pDialog.setCancelable(false)
            pDialog.show()

            doAsync {
                // A fresh GPUImage is made for each call and released with deleteImage once the
                // result is taken.
                val mGPUImage = GPUImage(this@EditActivity)
                mGPUImage.setFilter(getFilterFromFilterList(baseContext, mFilterIndex))
                val result = mGPUImage.getBitmapWithFilterApplied(rawBitmap)
                // The old filtered bitmap is recycled on the UI thread, once the view shows the new
                // result.
                val oldBitmap = filteredBitmap
                filteredBitmap = result
                mGPUImage.deleteImage()
                uiThread {
                    pDialog.dismiss()
                    photo_view.setImageBitmap(filteredBitmap)
                    oldBitmap?.run {
                        if (!isRecycled) recycle()
                    }
                }
            }

        }
    }


    /**
     * Cancels any running animation, then animates rv_filter's height from its current value to
     * the full height saved in its tag over 250 ms, so a reversal mid-animation continues from
     * where it stopped.
     */
    private fun showFilterChooser() {
        filterAnimator?.cancel()
        filterAnimator = animate(rv_filter)
                .height(rv_filter.height.toFloat(), (rv_filter.tag as Int).toFloat())
                .duration(250)
                .onStop {
                    // Cleared on stop so the next call does not cancel a finished animator.
                    filterAnimator = null
                }
                .start()
    }

    /**
     * The running height animation, or null when idle; show and hide share it.
     */
    private var filterAnimator: ViewAnimator? = null

    /**
     * Mirror of showFilterChooser, shrinking rv_filter to height 0 from wherever it currently is.
     */
    private fun hideFilterChooser() {
        filterAnimator?.cancel()
        filterAnimator = animate(rv_filter)
                .height(rv_filter.height.toFloat(), 0f)
                .duration(250)
                .onStop {
                    filterAnimator = null
                }
                .start()
    }

    /**
     * Flips the flag, runs the matching animation, and marks imv_filter selected while the list is
     * open.
     */
    private fun switchFilterChooser() {
        isFilterChooserShow = !isFilterChooserShow
        if (isFilterChooserShow) {
            showFilterChooser()
        } else {
            hideFilterChooser()
        }
        imv_filter.isSelected = isFilterChooserShow
    }

    /**
     * Holds the thumbnail, name and selection border views of one filter row.
     */
    class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imv_filter_type: RoundedImageView = itemView.findViewById(R.id.imv_filter_type)
        val tv_filter_name: TextView = itemView.findViewById(R.id.tv_filter_name)
        val imv_filter_border: ImageView = itemView.findViewById(R.id.imv_filter_border)
    }

    /**
     * Binds mFilterList to rows and is the single click listener for all of them; the clicked
     * position is looked up from the view at click time rather than captured at bind time.
     */
    inner class FilterAdapter : RecyclerView.Adapter<FilterVH>(), View.OnClickListener {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FilterVH {
            // Inflated against parent for its layout params but not attached, leaving attachment
            // to the RecyclerView.
            val view = LayoutInflater.from(baseContext).inflate(R.layout.item_filter, parent, false)
            return FilterVH(view)
        }

        override fun onBindViewHolder(holder: FilterVH?, position: Int) {
            holder?.let {
                it.itemView?.run {
                    setOnClickListener(this@FilterAdapter)
                }

                it.tv_filter_name?.run {
                    text = mFilterList[position].name
                }

                // Before the background previews finish, the unfiltered thumbnail drawable is
                // shown; notifyDataSetChanged in onCreate later rebinds the rows with the
                // previews.
                if (mFilterList[position].filterBitmap == null) {
                    Glide.with(baseContext)
                            .load(R.drawable.ic_filter_thumb)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(it.imv_filter_type)
                } else {
                    it.imv_filter_type?.run {
                        setImageBitmap(mFilterList[position].filterBitmap)
                    }
                }

                // Only the row at mFilterIndex shows the border.
                if (mFilterIndex == position) {
                    it.imv_filter_border?.run { visibility = View.VISIBLE }
                } else {
                    it.imv_filter_border?.run { visibility = View.GONE }
                }
            }
        }


        override fun getItemCount(): Int = mFilterList.size

        /**
         * Moves the selection border by redrawing the old row and the new row. Example: with
         * mFilterIndex at 2 and a tap on row 5, notifyItemChanged(2) only schedules a rebind, and
         * switchFilter sets mFilterIndex to 5 before that happens, so row 2 rebinds without its
         * border and row 5 rebinds with it.
         */
        override fun onClick(v: View?) {
            var position = rv_filter.getChildAdapterPosition(v)
            for (i in 0 until mFilterList.size) {
                if (i == mFilterIndex) {
                    rv_filter.adapter.notifyItemChanged(i)
                    break
                }
            }
            switchFilter(position)
            rv_filter.adapter.notifyItemChanged(position)
        }
    }

}
