/*
 * A Button subclass with no behaviour of its own: each of its three constructors hands its
 * arguments unchanged to the matching Button constructor.
 */
package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of the app's own screens.
 */
public class TMIButton extends Button {

    public TMIButton(Context context) {
        super(context);
    }

    public TMIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMIButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
