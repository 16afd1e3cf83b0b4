package com.syviza;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The PhotoView library's zoomable image view (uk.co.senab.photoview 1.2.4) under this package.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    /**
     * Only this two-argument constructor exists, so the view can come from a layout but not from a
     * context alone.
     */
    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Whether the image shown is a long image, which double tap zooms to getLongImgScale() from
     * its top edge. No image is marked long, so double tap always steps through the normal levels.
     */
    public static boolean isLongImg() {
        return false;
    }

    /**
     * The scale double tap zooms a long image to.
     */
    public static float getLongImgScale() {
        // Not read while isLongImg returns false.
        return 1f;
    }
}
