package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round avatar or team logo with a thin white rim, unless the layout gives its own border.
 */
public class CircleImageViewWithRim extends CircleImageView {

    public CircleImageViewWithRim(Context context) {
        this(context, null);
    }

    public CircleImageViewWithRim(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewWithRim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A border width set in the layout is kept. Otherwise the rim is white and 1 dp wide, e.g.
        // 3 px at density 3.0 or 2 px at density 1.5.
        if (getBorderWidth() == 0) {
            setBorderColor(Color.WHITE);
            setBorderWidth(Math.round(getResources().getDisplayMetrics().density));
        }
    }

}
