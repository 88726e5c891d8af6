// Stand-in for GPUImage's GPUImageDilationFilter (jp.co.cyberagent.android:gpuimage): a pass-through
// filter here, since no OpenGL rendering runs in this build.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDilationFilter extends GPUImageFilter {

    public GPUImageDilationFilter() {
        super();
    }
}
