package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.photoview.PhotoView;

/**
 * The image view of a long image: it fills the width, and the served PhotoView lets the user
 * drag along it and pinch to zoom. Touches are guarded as in FeedViewPager.
 */
public class MatrixImageView extends PhotoView {

    public MatrixImageView(Context context) {
        this(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the view and cuts the overflow. PhotoView's zoom and drag then act on
        // that.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            b = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return b;
    }

}
