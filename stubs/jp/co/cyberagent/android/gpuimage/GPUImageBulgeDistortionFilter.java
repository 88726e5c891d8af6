// Stand-in for GPUImage's GPUImageBulgeDistortionFilter (jp.co.cyberagent.android:gpuimage): a pass-through
// filter here, since no OpenGL rendering runs in this build.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {

    public GPUImageBulgeDistortionFilter() {
        super();
    }
}
