/*
 * Sizes an ImageView so its width follows the measured height at the background drawable's aspect
 * ratio, falling back to normal ImageView measuring when there is no usable background.
 */
package com.dranorio.special.pad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView根据高度按比例计算宽度
 */

public class HImageView extends ImageView {


    public HImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 设置ImageView的背景图就显示背景宽高，只设置src图则显示原图片宽高
         */
        Drawable drawable = getBackground();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);   //  根据高度按比例计算宽度
            //intrinsicWidth图片的实际宽度，getIntrinsicHeight()图片的实际高度
            int width = (int) Math.ceil((float) height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
