/*
 * A circular image view whose circle can be shrunk and shifted by three dimensions from layout
 * attributes, each defaulting to 0. The constructor reads them, and the overrides subtract the
 * reduction from the drawable and border radii the parent computes and add the offsets to its draw
 * centre.
 */
package com.vallaria.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class CircleBgImageView extends CircleImageView {
    private int circleCenterDeviateX;
    private int circleCenterDeviateY;
    private int radiusReduce;

    public CircleBgImageView(Context context) {
        this(context, null);
    }

    public CircleBgImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lengths come in pixels; a missing attribute leaves its value 0, so that part of the
        // parent's circle is unchanged.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleBgImageView, defStyle, 0);
        radiusReduce = a.getDimensionPixelSize(R.styleable.CircleBgImageView_radius_reduce, 0);
        circleCenterDeviateX = a.getDimensionPixelSize(R.styleable.CircleBgImageView_center_deviate_x, 0);
        circleCenterDeviateY = a.getDimensionPixelSize(R.styleable.CircleBgImageView_center_deviate_y, 0);
        a.recycle();
    }

    @Override
    protected void initDrawableRadius() {
        super.initDrawableRadius();
        // Applied after the parent sets the radius, e.g. a 50 px radius with radius_reduce 6 px
        // gives 44 px.
        mDrawableRadius -= radiusReduce;
    }

    @Override
    protected void initBorderRadius() {
        super.initBorderRadius();
        mBorderRadius -= radiusReduce;
    }

    @Override
    protected float drawCenterX() {
        return super.drawCenterX()+ circleCenterDeviateX;
    }

    @Override
    protected float drawCenterY() {
        return super.drawCenterY() + circleCenterDeviateY;
    }
}
