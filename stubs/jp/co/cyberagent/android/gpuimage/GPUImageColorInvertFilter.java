// Stand-in for GPUImage's GPUImageColorInvertFilter (jp.co.cyberagent.android:gpuimage): a pass-through
// filter here, since no OpenGL rendering runs in this build.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    public GPUImageColorInvertFilter() {
        super();
    }
}
