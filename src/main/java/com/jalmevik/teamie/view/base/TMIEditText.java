package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit field of the app's own screens (the bottom line look comes from its style).
 */
public class TMIEditText extends EditText {

    /**
     * All three constructors defer to EditText unchanged, so a layout's attributes and style apply
     * as they would to a plain edit field.
     */
    public TMIEditText(Context context) {
        super(context);
    }

    public TMIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMIEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
