/*
 * Draws a rounded track, then a rounded filled part spanning progress/max of the width inside the
 * padding, with a circle at its right end. The setters are synchronized and call postInvalidate,
 * so progress may be set from a background thread. onDraw reads max and progress under the same
 * lock, so it always sees a matching pair.
 */
package com.dranorio.special.pad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with a round marker at the head of the filled part. A max of 0 or a
 * negative progress draws an empty bar.
 */
public class IconProgressBar extends View {

    private int mMax = 100;
    private int mProgress;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public IconProgressBar(Context context) {
        this(context, null);
    }

    public IconProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setColor(0xffdddddd);
        mProgressPaint.setColor(0xff00a3d5);
        mIconPaint.setColor(Color.WHITE);
        mIconPaint.setStyle(Paint.Style.FILL);
    }

    public synchronized void setMax(int max) {
        mMax = max;
        postInvalidate();
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the view asks for 16dp plus vertical padding. Width takes what
        // the parent offers.
        int defaultHeight = (int) (16 * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right <= left || height <= 0) {
            return;
        }
        float corner = height / 2f;
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, corner, corner, mTrackPaint);

        float fraction;
        synchronized (this) {
            // Progress above max is capped at 1. For example, with max 100, progress 40 gives 0.4
            // and progress 150 gives 1.
            fraction = mMax <= 0 || mProgress <= 0 ? 0f : Math.min(1f, (float) mProgress / mMax);
        }
        if (fraction <= 0f) {
            return;
        }
        // The filled part is never narrower than the marker it carries.
        float head = Math.max(left + height, left + (right - left) * fraction);
        // For a 16px-high bar with left 0, width 200 and fraction 0.02, the computed end is 4px,
        // but head becomes 16px, so both rounded ends and the marker fit.
        mRect.set(left, top, head, bottom);
        canvas.drawRoundRect(mRect, corner, corner, mProgressPaint);
        // The marker sits one corner radius left of head, at the centre of the rounded end. Its
        // radius is 60% of half the height.
        canvas.drawCircle(head - corner, top + corner, corner * 0.6f, mIconPaint);
    }
}
