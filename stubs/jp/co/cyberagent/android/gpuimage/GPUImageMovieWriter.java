// Stand-in for GPUImage's GPUImageMovieWriter (jp.co.cyberagent.android:gpuimage): remembers the
// recording state and path; no frames are encoded, since no OpenGL rendering runs in this build.
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

public class GPUImageMovieWriter extends GPUImageFilter {

    private static final String TAG = "GPUImageMovieWriter";

    private boolean recording;
    private String outputPath;

    public GPUImageMovieWriter() {
        super();
    }

    public void startRecording(String outputPath, int width, int height) {
        this.outputPath = outputPath;
        this.recording = true;
        Log.i(TAG, "startRecording " + outputPath + " " + width + "x" + height + " (nothing is recorded)");
    }

    public void stopRecording() {
        if (recording) {
            Log.i(TAG, "stopRecording " + outputPath);
        }
        recording = false;
    }
}
