// Stand-in for GPUImage's GPUImageToonFilter (jp.co.cyberagent.android:gpuimage): a pass-through
// filter here, since no OpenGL rendering runs in this build.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToonFilter extends GPUImageFilter {

    public GPUImageToonFilter() {
        super();
    }
}
