// Stand-in for GPUImage's GPUImageSepiaFilter (jp.co.cyberagent.android:gpuimage): a pass-through
// filter here, since no OpenGL rendering runs in this build.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

    public GPUImageSepiaFilter() {
        super();
    }
}
