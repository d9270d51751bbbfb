// Stand-in for com.lwkandroid.indexbar.IndexBar (lwkandroid's IndexBar, not served by any
// registry): a vertical list of letters; touching it reports the letter under the finger.
package com.lwkandroid.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class IndexBar extends View {

    public interface OnIndexLetterChangedListener {
        void onTouched(boolean isTouched);

        void onLetterChanged(CharSequence letter, int position, float y);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] mTextArray = new CharSequence[0];
    private OnIndexLetterChangedListener mListener;
    private int mTouchedPosition = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setTextArray(CharSequence[] textArray) {
        mTextArray = textArray != null ? textArray : new CharSequence[0];
        invalidate();
    }

    public void setOnIndexLetterChangedListener(OnIndexLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTextArray.length == 0) {
            return;
        }
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mTextArray.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baselineOffset = cellHeight / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < mTextArray.length; i++) {
            String text = String.valueOf(mTextArray[i]);
            canvas.drawText(text, x, getPaddingTop() + cellHeight * i + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onTouched(true);
                }
                pickLetter(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                pickLetter(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchedPosition = -1;
                if (mListener != null) {
                    mListener.onTouched(false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Reports the letter under y, only when it differs from the one last reported in this touch. */
    private void pickLetter(float y) {
        int count = mTextArray.length;
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (count == 0 || contentHeight <= 0) {
            return;
        }
        int position = (int) ((y - getPaddingTop()) * count / contentHeight);
        position = Math.max(0, Math.min(count - 1, position));
        if (position != mTouchedPosition) {
            mTouchedPosition = position;
            if (mListener != null) {
                mListener.onLetterChanged(mTextArray[position], position, y);
            }
        }
    }
}
