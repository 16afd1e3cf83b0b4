package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text view for feed and comment text with links (the ClickableSpans CommonViewUtil sets): a
 * touch on a link opens it, any other touch is left to the list row the view sits in.
 */
public class TMIAutoLinkTextView extends TMITextView {

    public TMIAutoLinkTextView(Context context) {
        super(context);
    }

    public TMIAutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMIAutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false lets the list row's own click and long press take the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch on a link is this view's, whatever movement method is set.
        return LocalLinkMovementMethod.linkAt(this, event) != null && super.onTouchEvent(event);
    }

    /**
     * Movement method that fires the ClickableSpan under the finger and otherwise returns false,
     * so the touch is not kept by the text view.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod sInstance;

        /**
         * One shared instance. It holds no fields, so every text view can use it.
         */
        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // MOVE and CANCEL fall through to false. DOWN highlights the link and UP fires it.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                ClickableSpan link = linkAt(widget, event);
                if (link != null) {
                    if (action == MotionEvent.ACTION_UP) {
                        link.onClick(widget);
                    } else {
                        // Selecting the link's range shows it pressed between DOWN and UP.
                        Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
                    }
                    return true;
                }
                // Clears a highlight left by an earlier DOWN on a link.
                Selection.removeSelection(buffer);
            }
            return false;
        }

        /** The ClickableSpan under the event's position in the view's text, or null. */
        static ClickableSpan linkAt(TextView widget, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null || !(widget.getText() instanceof Spanned)) {
                return null;
            }
            // Moves the touch point into text coordinates: padding removed, scroll added.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            // Gives the nearest offset in the line. A touch right of a short line's end maps to
            // its last character and can still hit a link there.
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = ((Spanned) widget.getText()).getSpans(off, off, ClickableSpan.class);
            // Where spans overlap, the first one returned wins.
            return links.length == 0 ? null : links[0];
        }
    }

}
