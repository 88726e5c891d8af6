// Stand-in for GPUImage's GLTextureView (jp.co.cyberagent.android:gpuimage): a plain TextureView,
// with no GL thread behind it.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
