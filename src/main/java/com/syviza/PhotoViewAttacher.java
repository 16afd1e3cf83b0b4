package com.syviza;

import android.widget.ImageView;

/**
 * The PhotoView library's attacher (uk.co.senab.photoview 1.2.4) under this package, with this
 * package's double-tap zoom steps.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    /**
     * These empty subtypes let callers name the library's listener types through this package.
     */
    public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
    }

    public interface OnViewTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
    }

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
        // Set after super returns, so it takes the place of any double-tap listener the base
        // constructor set.
        setOnDoubleTapListener(new DefaultOnDoubleTapListener(this));
    }
}
