// Stand-in for GPUImage's GPUImageSketchFilter (jp.co.cyberagent.android:gpuimage): a pass-through
// filter here, since no OpenGL rendering runs in this build.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {

    public GPUImageSketchFilter() {
        super();
    }
}
