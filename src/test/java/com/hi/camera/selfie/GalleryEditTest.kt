/*
 * Robolectric tests for the gallery and photo editor. The main screen's gallery button opens
 * GalleryActivity. Its edit button starts EditActivity for the current page through an ImageItem
 * parcel, and the editor filters, crops with uCrop and saves or cancels. Robolectric only records
 * the intents an activity starts, so each test builds the next activity from the recorded intent
 * by hand and hands results back with receiveResult. The editor's work finishes asynchronously, so
 * each step first waits on something visible, such as a bitmap being set, a progress dialog
 * closing or the activity finishing. editorController keeps the latest editor so a test can
 * destroy it before opening another on the same photo.
 */
package com.hi.camera.selfie

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.support.v4.view.ViewPager
import android.view.View
import com.hi.camera.selfie.activity.EditActivity
import com.hi.camera.selfie.activity.GalleryActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import kotlinx.android.synthetic.main.activity_edit.*
import kotlinx.android.synthetic.main.activity_main.imv_gallery
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import uk.co.senab.photoview.PhotoView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryEditTest : AppTest() {

    private lateinit var editorController: ActivityController<EditActivity>

    /**
     * The editor reads its photo from the "ImageItem" extra, the same parcel the gallery puts in
     * its edit intent. Here both the Uri and the real path point at one file.
     */
    private fun editIntent(photo: File) = Intent(app, EditActivity::class.java)
            .putExtra("ImageItem", GalleryActivity.ImageItem(Uri.fromFile(photo), photo.path))

    /**
     * setup() runs the editor through create, start and resume. The helper returns only once both
     * the filtered bitmap and the PhotoView's drawable exist, so callers can click the editor's
     * controls straight away.
     */
    private fun editor(photo: File): EditActivity {
        editorController = Robolectric.buildActivity(EditActivity::class.java, editIntent(photo)).setup()
        val e = editorController.get()
        waitFor("photo") { e.filteredBitmap != null && e.photo_view.drawable != null }
        return e
    }

    /** Crops the editor's photo in uCrop, zoomed in, and waits until the editor has the crop. */
    private fun crop(e: EditActivity) {
        // The bitmap from before the crop is kept so the last wait can tell, by identity, when the
        // editor has replaced its raw bitmap with the cropped one.
        val before = e.rawBitmap
        e.imv_crop.performClick()
        // Clicking crop only records an intent for result. The test checks that the intent names
        // UCropActivity and then builds that activity itself.
        val crop = shadowOf(e).nextStartedActivityForResult
        assertEquals(UCropActivity::class.java.name, crop.intent.component!!.className)
        val cropActivity = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        val cropView = cropActivity.findViewById<com.yalantis.ucrop.view.UCropView>(com.yalantis.ucrop.R.id.ucrop)
        waitFor("crop image") { cropView.cropImageView.drawable != null }
        // Zooming in by 2 makes the crop cover a smaller part of the image. The test's 200 px wide
        // photo (the saved PNG's width in doneWritesPngOverPhotoAndCancelLeavesIt) therefore crops
        // to under 200 px.
        cropView.cropImageView.zoomInImage(2f)
        // clickMenuItem runs uCrop's own crop action. uCrop sets its result and finishes itself,
        // so the wait below polls isFinishing.
        shadowOf(cropActivity).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop)
        waitFor("crop") { cropActivity.isFinishing }
        val result = shadowOf(cropActivity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).resultCode)
        // The result goes back with the same request intent, so the editor sees the request code
        // it used when it started uCrop.
        shadowOf(e).receiveResult(crop.intent, Activity.RESULT_OK, result)
        waitFor("cropped image") { e.rawBitmap !== before }
    }

    @Test
    fun galleryOpensOnNewestPhotoAndPagesThroughTheOthers() {
        device()
        // The modification times of 1,000,000 and 2,000,000 ms set the order. With the newest
        // photo first, page 0 is IMG_new and page 1 is IMG_old.
        writePhoto("IMG_old.jpg", Color.BLUE, 1_000_000)
        writePhoto("IMG_new.jpg", Color.RED, 2_000_000)
        val a = start()
        a.imv_gallery.performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, open.component!!.className)

        val g = Robolectric.buildActivity(GalleryActivity::class.java, open).setup().get()
        val pager = g.findViewById<ViewPager>(R.id.vp_gallery)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        // Only the pager's attached children are checked. With two pages both are attached, and
        // each page is a PhotoView.
        waitFor("pages") { (0 until pager.childCount).all { (pager.getChildAt(it) as PhotoView).drawable != null } }
        // Page 1 is the older photo, so the edit intent must carry IMG_old's path.
        pager.currentItem = 1
        g.findViewById<View>(R.id.tv_edit).performClick()
        val edit = shadowOf(g).nextStartedActivityForResult
        assertEquals(EditActivity::class.java.name, edit.intent.component!!.className)
        val item = edit.intent.getParcelableExtra<GalleryActivity.ImageItem>("ImageItem")!!
        assertEquals(File(photosDir(), "IMG_old.jpg").path, item.imageRealPath)

        // the editor's result brings the changed photo to the front
        File(item.imageRealPath).setLastModified(3_000_000)
        // Giving IMG_old the time 3,000,000 makes it the newest. The null result data shows the
        // gallery needs only RESULT_OK to reload and move back to page 0.
        shadowOf(g).receiveResult(edit.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun emptyGalleryHasNoPagesAndEditDoesNothing() {
        device()
        // No photo is written before the gallery is built, so its adapter starts empty.
        val g = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        assertEquals(0, g.findViewById<ViewPager>(R.id.vp_gallery).adapter!!.count)
        g.findViewById<View>(R.id.tv_edit).performClick()
        // A null nextStartedActivity shows that the edit button starts nothing when there is no
        // page.
        assertEquals(null, shadowOf(g).nextStartedActivity)
    }

    @Test
    fun editorAppliesFilterAndCrops() {
        device()
        val e = editor(writePhoto("IMG_1.jpg"))
        e.imv_filter.performClick()
        assertTrue(e.imv_filter.isSelected)
        // After imv_filter opens the filter list, the idle gives the list time to lay out, so
        // position 2 has a view holder to click.
        idle(300)
        e.rv_filter.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Choosing a filter shows a ProgressDialog while the filter is applied. The test treats
        // the dialog closing as the end of the work and only then checks mFilterIndex and the
        // shown bitmap.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        waitFor("filter") { !progress.isShowing }
        assertEquals(2, e.mFilterIndex)
        assertEquals(e.filteredBitmap, (e.photo_view.drawable as android.graphics.drawable.BitmapDrawable).bitmap)

        // a redraw while the next filter is applied draws a bitmap that is still alive
        val shown = e.filteredBitmap
        e.rv_filter.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // This loop sleeps 20 ms at a time, for at most 500 rounds (10 s), until filteredBitmap is
        // no longer the bitmap shown before. The draw on the next line therefore runs while filter
        // 1's dialog may still be showing.
        repeat(500) { if (e.filteredBitmap === shown) Thread.sleep(20) }
        e.photo_view.draw(Canvas(Bitmap.createBitmap(e.photo_view.width, e.photo_view.height, Bitmap.Config.ARGB_8888)))
        waitFor("next filter") { !(ShadowDialog.getLatestDialog() as ProgressDialog).isShowing }

        crop(e)
        // The photo is 200 px wide, so a crop of the zoomed-in image must be narrower.
        assertTrue(e.rawBitmap!!.width < 200)
        waitFor("filtered crop") { !(ShadowDialog.getLatestDialog() as ProgressDialog).isShowing }
        // Once the dialog after cropping has closed, the filtered bitmap matches the cropped raw
        // bitmap's width, so the selected filter has been applied to the crop.
        assertEquals(e.rawBitmap!!.width, e.filteredBitmap!!.width)

        // the editor recycles only its own bitmaps, and the next editor's crop is its own photo's
        e.tv_done.performClick()
        waitFor("saved") { e.isFinishing }
        editorController.destroy()
        val next = editor(writePhoto("IMG_2.jpg", Color.BLUE))
        crop(next)
        // IMG_2 is all blue. A blue pixel at (10, 10) of the cropped raw bitmap shows the second
        // editor cropped its own photo and not the first editor's.
        assertEquals(Color.BLUE, next.rawBitmap!!.getPixel(10, 10))
    }

    @Test
    fun doneWritesPngOverPhotoAndCancelLeavesIt() {
        device()
        val photo = writePhoto("IMG_early.jpg")
        val original = photo.readBytes()

        // Done before the photo is shown keeps the photo and says it was not saved
        val early = Robolectric.buildActivity(EditActivity::class.java, editIntent(photo)).create().get()
        assertNull(early.filteredBitmap)
        early.tv_done.performClick()
        // Sleeping 500 ms and then idling gives any background save attempt, and its toast, time
        // to reach the main thread before the checks.
        Thread.sleep(500)
        idle()
        assertFalse(early.isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error occurs"))
        assertArrayEquals(original, photo.readBytes())

        val e = editor(photo)
        e.tv_done.performClick()
        waitFor("saved") { e.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(e).resultCode)
        val png = photo.readBytes()
        // A PNG file begins with byte 0x89 followed by "PNG". Done has therefore written a PNG
        // over the JPEG at the same path, keeping the 200 px width.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.toByte(), 'N'.toByte(), 'G'.toByte()), png.copyOf(4))
        assertEquals(200, BitmapFactory.decodeByteArray(png, 0, png.size).width)

        val again = editor(photo)
        again.tv_cancel.performClick()
        assertTrue(again.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).resultCode)
        // Cancel finishes at once, with no wait, and the file keeps the bytes of the PNG saved
        // above.
        assertArrayEquals(png, photo.readBytes())
    }

    @Test
    fun editorOpensAgainOnSamePhotoAfterCancel() {
        device()
        val photo = writePhoto("IMG_1.jpg")
        // This test has no assertion of its own. It passes only if editor()'s wait for the photo
        // ends for the second editor, opened on the same file after the first was cancelled and
        // destroyed.
        editor(photo).tv_cancel.performClick()
        editorController.destroy()
        editor(photo)
    }
}
