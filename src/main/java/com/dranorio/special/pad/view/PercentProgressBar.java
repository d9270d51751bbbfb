/*
 * setProgress clamps to 0..100 and redraws only on a change. onDraw fits a square inside the
 * padding and centres the ring in it. It draws the full track circle, then an arc of progress ×
 * 3.6 degrees starting at the top, then the number with a percent sign in the middle. Text size
 * follows the ring radius, so the label scales with the view.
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
 * Download progress over a resource picture: a ring filled clockwise from the top, with the
 * percentage in its middle.
 */
public class PercentProgressBar extends View {

    private int mProgress;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingRect = new RectF();

    public PercentProgressBar(Context context) {
        this(context, null);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setColor(0x80000000);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xff00a3d5);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    /**
     * progress in percent; values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 130 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, progress));
        if (progress != mProgress) {
            mProgress = progress;
            // invalidate must be called on the UI thread, so setProgress belongs there.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Subtracting the stroke width keeps the 4dp stroke, which is centred on the circle,
        // inside the square. With size 100px and stroke 8px the radius is 46, so the outer edge
        // reaches 50.
        float radius = (size - mTrackPaint.getStrokeWidth()) / 2f;
        mRingRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mTrackPaint);
        // -90 degrees is the top and the sweep runs clockwise; progress 25 sweeps 90 degrees and
        // ends at the rightmost point.
        canvas.drawArc(mRingRect, -90, 360f * mProgress / 100f, false, mProgressPaint);
        mTextPaint.setTextSize(radius * 0.6f);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs are centred on cy.
        canvas.drawText(mProgress + "%", cx, cy - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
    }
}
