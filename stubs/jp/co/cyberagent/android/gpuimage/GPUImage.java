// Stand-in for GPUImage (jp.co.cyberagent.android:gpuimage): the OpenGL renderer does not run here.
// It keeps the filter and image, hands back mutable ARGB_8888 copies as the "filtered" bitmaps,
// starts the camera preview it is given, and really saves pictures as JPEG files.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImage {

    private static final String TAG = "GPUImage";

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    private final Context context;
    private GLTextureView glTextureView;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap currentBitmap;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setGLTextureView(GLTextureView view) {
        this.glTextureView = view;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Starts the camera's preview, as the renderer does once it owns the camera. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // degrees, flipHorizontal and flipVertical are ignored here, while GPUImage uses them to
        // rotate and flip its rendered output.
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void setImage(Bitmap bitmap) {
        this.currentBitmap = bitmap;
    }

    public void deleteImage() {
        this.currentBitmap = null;
    }

    /** The image set with setImage, with the current filter; null when no image is set. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(currentBitmap);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return getBitmapWithFilterApplied(bitmap, filter);
    }

    /** A new mutable ARGB_8888 copy of the bitmap (no GL pass here); null for a null bitmap. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        if (bitmap == null) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Writes the filtered bitmap as JPEG to Pictures/folderName/fileName, asks the media scanner to
     * index it, then reports Uri.fromFile(file) to the listener on the main thread.
     */
    public void saveToPictures(Bitmap bitmap, String folderName, String fileName,
                               final OnPictureSavedListener listener) {
        // All of this runs on the calling thread here, while GPUImage does the saving in a
        // background task.
        Bitmap result = getBitmapWithFilterApplied(bitmap);
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File file = new File(path, folderName + "/" + fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "saveToPictures failed", e);
            return;
        } finally {
            result.recycle();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener gets a file Uri here, while GPUImage passes on the Uri from the
                // media scanner's completion callback.
                listener.onPictureSaved(Uri.fromFile(file));
            }
        });
    }
}
