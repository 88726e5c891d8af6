// Stand-in for GPUImage's GPUImageVignetteFilter (jp.co.cyberagent.android:gpuimage): keeps the
// vignette settings; pass-through, since no OpenGL rendering runs in this build.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    private final PointF center;
    private final float[] color;
    private final float start;
    private final float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        super();
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }
}
