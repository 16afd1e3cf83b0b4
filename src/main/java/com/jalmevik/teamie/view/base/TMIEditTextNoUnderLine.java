package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An edit field without the underline of the default background, for the sign-in, sign-up and
 * search boxes that draw their own frame.
 */
public class TMIEditTextNoUnderLine extends TMIEditText {

    public TMIEditTextNoUnderLine(Context context) {
        this(context, null);
    }

    public TMIEditTextNoUnderLine(Context context, AttributeSet attrs) {
        // Falls back to the platform's edit text style, as EditText itself does, so text, focus
        // and cursor behave as usual.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TMIEditTextNoUnderLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Cleared after super, so the style is applied first and its background, underline
        // included, is then dropped.
        setBackground(null);
    }

}
