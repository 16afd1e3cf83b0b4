/*
 * Handles taps for a PhotoViewAttacher. Single taps report either photo-relative or view
 * coordinates to its listeners, and double taps step the zoom through fixed levels, with a
 * two-state toggle for long images. Every handler does nothing and returns false while no attacher
 * is set, and setPhotoViewAttacher can swap the attacher at any time.
 */
package com.syviza;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Default on double tap listener for {@link PhotoView}
 */
public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    // 图片放大等级
    private static final float LEVEL_0 = 1.0f;
    /**
     * A double tap cycles 1.0 → 1.75 → 3.0 → 1.0; a scale of 2.0 jumps to 3.0, and any scale at or
     * above 3.0 resets.
     */
    private static final float LEVEL_1 = 1.75f;
    private static final float LEVEL_2 = 3.0f;

    private PhotoViewAttacher photoViewAttacher;

    /**
     * Default constructor
     *
     */
    public DefaultOnDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
        setPhotoViewAttacher(photoViewAttacher);
    }

    /**
     * Allows to change PhotoViewAttacher within range of single instance
     *
     * @param newPhotoViewAttacher PhotoViewAttacher bind to
     */
    public void setPhotoViewAttacher(PhotoViewAttacher newPhotoViewAttacher) {
        this.photoViewAttacher = newPhotoViewAttacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (photoViewAttacher == null)
            return false;

        ImageView imageView = photoViewAttacher.getImageView();

        if (null != photoViewAttacher.getOnPhotoTapListener()) {
            final RectF displayRect = photoViewAttacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // The tap as a fraction of the displayed image, where 0 is the left or top
                    // edge and 1 the right or bottom. With left 100, width 400 and x 300, xResult
                    // is 0.5.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    photoViewAttacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                }
            }
        }
        // Reached when the tap missed the photo, the display rect was null or no photo listener is
        // set; the event is then reported as not consumed.
        if (null != photoViewAttacher.getOnViewTapListener()) {
            photoViewAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (photoViewAttacher == null)
            return false;

        try {
            float scale = photoViewAttacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            if (PhotoView.isLongImg()) {
                if (scale < PhotoView.getLongImgScale()) {
                    // Long images toggle between the long-image scale and 1.0. The zoom-in pivots
                    // at y 0 so the top edge stays in view.
                    photoViewAttacher.setScale(PhotoView.getLongImgScale(), x, 0, true);
                } else {
                    photoViewAttacher.setScale(LEVEL_0, x, y, true);
                }
            } else {
                if (scale < LEVEL_1) {
                    photoViewAttacher.setScale(LEVEL_1, x, y, true);
                } else if (scale >= LEVEL_1 && scale < LEVEL_2) {
                    photoViewAttacher.setScale(LEVEL_2, x, y, true);
                } else {
                    photoViewAttacher.setScale(LEVEL_0, x, y, true);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Can sometimes happen when getX() and getY() is called
        }

        // The double tap is always consumed, even when reading the event coordinates threw.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Wait for the confirmed onDoubleTap() instead
        return false;
    }

}
