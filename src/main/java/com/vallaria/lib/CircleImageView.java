package com.vallaria.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image drawn clipped to a circle (centre-cropped), with an optional ring border. Attributes:
 * border_width, border_color, border_overlay (image goes under the border instead of inside it).
 * Subclasses may change the radii and the centre through the protected hooks.
 */
public class CircleImageView extends ImageView {

    /**
     * A ColorDrawable has no intrinsic size, and its colour is uniform, so a 2x2 bitmap is enough;
     * the shader scales it up.
     */
    private static final int COLORDRAWABLE_DIMENSION = 2;

    /**
     * Set by the init hooks on every setup(); subclasses override the hooks rather than write
     * these directly.
     */
    protected float mDrawableRadius;
    protected float mBorderRadius;

    private final RectF mDrawableRect = new RectF();
    private final RectF mBorderRect = new RectF();
    private final Matrix mShaderMatrix = new Matrix();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBorderColor = Color.BLACK;
    private int mBorderWidth;
    private boolean mBorderOverlay;
    private Bitmap mBitmap;
    /** False while the ImageView constructor runs, before the fields above exist. */
    private boolean mReady;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
        a.recycle();
        // Calls super directly, and centre crop is the only scale type the shader matrix matches.
        super.setScaleType(ScaleType.CENTER_CROP);
        mReady = true;
        // Picks up a drawable set from XML during the super constructor, which initBitmap()
        // skipped while mReady was false.
        initBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size is first known here, and setup() needs it.
        setup();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap nothing is drawn, not even the border.
        if (mBitmap == null) {
            return;
        }
        canvas.drawCircle(drawCenterX(), drawCenterY(), mDrawableRadius, mBitmapPaint);
        if (mBorderWidth > 0) {
            canvas.drawCircle(drawCenterX(), drawCenterY(), mBorderRadius, mBorderPaint);
        }
    }

    /**
     * Radius of the image circle; by default the content square's half side, less the border
     * unless the border overlays the image.
     */
    protected void initDrawableRadius() {
        mDrawableRadius = Math.min(mDrawableRect.height() / 2f, mDrawableRect.width() / 2f);
    }

    /**
     * Radius of the border ring, measured to the middle of its stroke.
     */
    protected void initBorderRadius() {
        // Example: a 100 px square with a 4 px border gives radius (100-4)/2 = 48. The stroke then
        // spans 46 to 50 and stays inside the square.
        mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2f,
                (mBorderRect.width() - mBorderWidth) / 2f);
    }

    protected float drawCenterX() {
        return mDrawableRect.centerX();
    }

    protected float drawCenterY() {
        return mDrawableRect.centerY();
    }

    private void initBitmap() {
        if (!mReady) {
            return;
        }
        mBitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, which the check below turns into no
        // bitmap.
        int width = drawable instanceof ColorDrawable ? COLORDRAWABLE_DIMENSION : drawable.getIntrinsicWidth();
        int height = drawable instanceof ColorDrawable ? COLORDRAWABLE_DIMENSION : drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void setup() {
        // Before layout the size is zero; onSizeChanged runs setup() again later.
        if (!mReady || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mBitmap == null) {
            invalidate();
            return;
        }
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setShader(shader);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        // The largest centred square inside the padding.
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: 200x100 content gives a side of 100 and a left offset of 50.
        float side = Math.min(availableWidth, availableHeight);
        float left = getPaddingLeft() + (availableWidth - side) / 2f;
        float top = getPaddingTop() + (availableHeight - side) / 2f;
        mBorderRect.set(left, top, left + side, top + side);
        initBorderRadius();

        mDrawableRect.set(mBorderRect);
        if (!mBorderOverlay && mBorderWidth > 0) {
            // Example: side 100 with a 4 px border leaves 92, so the radius is 46, exactly where
            // the ring's stroke begins.
            mDrawableRect.inset(mBorderWidth, mBorderWidth);
        }
        initDrawableRadius();

        updateShaderMatrix(shader);
        invalidate();
    }

    /**
     * Scales the bitmap to cover the image square (centre crop).
     */
    private void updateShaderMatrix(BitmapShader shader) {
        float bitmapWidth = mBitmap.getWidth();
        float bitmapHeight = mBitmap.getHeight();
        float scale;
        float dx = 0;
        float dy = 0;
        // Compares aspect ratios without dividing. A bitmap wider than the square fits its height
        // and is cropped at the sides: 200x100 into 92x92 gives scale 0.92, width 184 and dx =
        // (92-184)/2 = -46.
        if (bitmapWidth * mDrawableRect.height() > mDrawableRect.width() * bitmapHeight) {
            scale = mDrawableRect.height() / bitmapHeight;
            dx = (mDrawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = mDrawableRect.width() / bitmapWidth;
            dy = (mDrawableRect.height() - bitmapHeight * scale) * 0.5f;
        }
        mShaderMatrix.set(null);
        mShaderMatrix.setScale(scale, scale);
        // Lines the image up with the drawing centre, which subclasses may move.
        float offsetX = drawCenterX() - mDrawableRect.centerX();
        float offsetY = drawCenterY() - mDrawableRect.centerY();
        // The centring offset is rounded to a whole pixel.
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left + offsetX,
                (int) (dy + 0.5f) + mDrawableRect.top + offsetY);
        shader.setLocalMatrix(mShaderMatrix);
    }
}
