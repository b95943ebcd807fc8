// Stand-in for GPUImage's GPUImage: renders on the CPU (no OpenGL ES on the host) with a tone-curve filter.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds an image and a filter; getBitmapWithFilterApplied returns a filtered copy of the image.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageToneCurveFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageToneCurveFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap with the filter applied; the image itself if no filter is set. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter == null ? image : filter.apply(image);
    }
}
