/*
 * A TextView subclass adding no behaviour: its three constructors forward context, attributes and
 * default style unchanged to TextView, so layouts and styles decide everything it shows.
 */
package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view of the app's own screens.
 */
public class TMITextView extends TextView {

    public TMITextView(Context context) {
        super(context);
    }

    public TMITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMITextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
