package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalmevik.teamie.view.NoScrollGridView;

/**
 * A full-height grid (the team picker of the post screens) that tells a listener when a touch
 * ends on no cell, so the screen can fold the picker.
 */
public class GridViewFitScrollView extends NoScrollGridView {

    /** Told of a touch that ended on the grid's blank space. */
    public interface OnTouchBlankPositionListener {
        void onTouchBlank(MotionEvent event);
    }

    private OnTouchBlankPositionListener mOnTouchBlankPositionListener;

    public GridViewFitScrollView(Context context) {
        super(context);
    }

    public GridViewFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewFitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mOnTouchBlankPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_UP outside every cell, and only with a listener set. Every other touch
        // goes through unchanged.
        if (mOnTouchBlankPositionListener != null && event.getAction() == MotionEvent.ACTION_UP
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            // Passed on first so the grid still ends its own touch handling. The event is then
            // consumed.
            super.onTouchEvent(event);
            mOnTouchBlankPositionListener.onTouchBlank(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

}
