package com.hi.camera.selfie.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hi.camera.selfie.R
import com.hi.camera.selfie.custom.BugwithPhotoViewViewPager
import java.io.File
import uk.co.senab.photoview.PhotoView

/**
 * Pages through the photos in the app's Pictures folder, newest first, and opens the shown one in
 * the editor.
 */
class GalleryActivity : AppCompatActivity() {

    private val REQUEST_EDIT = 4312

    private val images = ArrayList<ImageItem>()
    private lateinit var vpGallery: BugwithPhotoViewViewPager
    private val adapter = GalleryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        vpGallery = findViewById<BugwithPhotoViewViewPager>(R.id.vp_gallery)
        loadImages()
        vpGallery.adapter = adapter

        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            if (images.isNotEmpty()) {
                val intent = Intent(this, EditActivity::class.java)
                intent.putExtra("ImageItem", images[vpGallery.currentItem])
                startActivityForResult(intent, REQUEST_EDIT)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // The edited photo gets a newer date and may move, so the page follows its path.
            val position = vpGallery.currentItem
            val editedPath = if (position < images.size) images[position].imageRealPath else null
            loadImages()
            adapter.notifyDataSetChanged()
            if (images.isNotEmpty()) {
                val newPosition = images.indexOfFirst { it.imageRealPath == editedPath }
                vpGallery.setCurrentItem(if (newPosition >= 0) newPosition else Math.min(position, images.size - 1), false)
            }
        }
    }

    /**
     * Photos only (no videos), newest first: last modified descending, then name descending.
     */
    private fun loadImages() {
        images.clear()
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MainActivity.CAMERA_DIR)
        val files = dir.listFiles() ?: return
        files.filter { it.isFile && isImage(it) }
                .sortedWith(compareByDescending<File> { it.lastModified() }.thenByDescending { it.name })
                .forEach { images.add(ImageItem(Uri.fromFile(it), it.absolutePath)) }
    }

    private fun isImage(file: File): Boolean {
        val ext = file.extension.lowercase()
        return ext == "jpg" || ext == "jpeg" || ext == "png"
    }

    inner class GalleryAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photoView = PhotoView(container.context)
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            Glide.with(this@GalleryActivity)
                    .load(File(images[position].imageRealPath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    class ImageItem(val imageUri: Uri, val imageRealPath: String) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUri.toString())
            dest.writeString(imageRealPath)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ImageItem> {
                override fun createFromParcel(source: Parcel): ImageItem {
                    val uri = Uri.parse(source.readString() ?: "")
                    return ImageItem(uri, source.readString() ?: "")
                }

                override fun newArray(size: Int): Array<ImageItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
