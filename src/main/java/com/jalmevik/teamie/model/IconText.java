/*
 * A bare View subclass whose constructor only passes the Context on to View.
 */
package com.jalmevik.teamie.model;

import android.content.Context;
import android.view.View;

public class IconText extends View {

    public IconText(Context context) {
        super(context);
    }
}
