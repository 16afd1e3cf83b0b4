/*
 * Reads its colours, ring width and max from XML attributes, with defaults, in the constructor.
 * setProgress stores the value and asks for a redraw. onDraw paints the disc, the ring and the
 * progress arc in that order on the same circle, reusing one Paint and one RectF.
 */
package com.jalmevik.teamie.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalmevik.teamie.R;

/**
 * The ring that shows how much of a large image has loaded: a disc of subRoundColor inside a
 * ring of roundColor, over which an arc of roundProgressColor grows from the top clockwise up
 * to max. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mRoundColor;
    private int mSubRoundColor;
    private int mRoundProgressColor;
    private float mRoundWidth;
    private int mMax;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        mRoundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0x66FFFFFF);
        mSubRoundColor = a.getColor(R.styleable.RoundProgressBar_subRoundColor, 0x33000000);
        mRoundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFFFFFFFF);
        mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth,
                3 * getResources().getDisplayMetrics().density);
        // Progress is drawn as a share of this value, 100 unless set.
        mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        a.recycle();
    }

    public synchronized void setProgress(int progress) {
        mProgress = progress;
        // postInvalidate, unlike invalidate, may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Moving in by half the stroke keeps the whole ring inside the view: in a 100x100 view
        // with a 6px ring, radius = 50 - 3 = 47.
        float radius = Math.min(cx, cy) - mRoundWidth / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSubRoundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mRoundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(mRoundProgressColor);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90°, the top. Example: progress 25 of max 100 sweeps 360 * 25 / 100 = 90°
        // clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
    }

}
