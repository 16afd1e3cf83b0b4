package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for a list inside a list row: it never scrolls itself.
 */
public class ListViewFitScrollView extends ListView {

    public ListViewFitScrollView(Context context) {
        super(context);
    }

    public ListViewFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewFitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AT_MOST and a huge size, ListView measures every row. The >> 2 keeps the size
        // inside MeasureSpec's 30-bit field.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

}
