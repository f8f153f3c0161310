/*
 * Draws an image clipped to a circle with an optional ring border, then lays a semi-transparent
 * pie over the part of the circle that the percent value has not yet reached. The image setters,
 * size changes and border-width changes all lead to updateShader. It turns the current bitmap into
 * a clamped shader, computes the image and border radii from the view size, and fits the bitmap by
 * cropping through updateShaderMatrix. setPercent stores a target and steps currentPercent from 0
 * up to it, on a background thread when animation is on, and each step requests a redraw. onDraw
 * paints the image circle, then the border, then the pie.
 */
package com.dallario.show.muse.view;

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
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallario.show.muse.R;

/**
 * 圆形饼状图
 */
public class CirclePercentView extends ImageView {

    /**
     * getScaleType always reports this value and setScaleType rejects every other one, which
     * matches the fill-and-crop fitting that updateShaderMatrix performs.
     */
    private static final ScaleType fixedScaleType = ScaleType.CENTER_CROP;
    /**
     * Pixel format for the bitmaps that toBitmap rasterizes from drawables that are not
     * BitmapDrawables.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Bitmap area inside the border, inset by borderWidth on every side; its size sets imageRadius
     * and the shader scale.
     */
    private final RectF contentRect = new RectF();
    private final RectF viewRect = new RectF();
    /**
     * Reset and rebuilt on each updateShaderMatrix call, then handed to the shader as its local
     * matrix.
     */
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = 0xff000000;
    private int borderWidth = 0;
    /**
     * Has no initializer, so a bitmap stored while the ImageView constructor calls
     * setImageDrawable survives field initialization and is used by the deferred updateShader.
     */
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    private float borderRadius;

    // 百分比设置
    private int currentPercent; // 当前百分比

    /**
     * Recomputed in every onDraw from currentPercent.
     */
    private float sweepAngle; // 转动角度
    private int progressColor; // 进度条之外的颜色
    /**
     * Target set by setPercent; the animation thread rereads it as its loop bound on every step.
     */
    private int percent;
    private float centerX; // 圆心centerX
    private float centerY; // 圆心centerY
    /**
     * Starts as the attribute value, 100dp by default. onMeasure replaces it with width / 2
     * whenever both dimensions are exact, and later non-exact passes keep that replaced value.
     */
    private float radius;

    private int measuredHeight; // 测量后的高度
    private int measuredWidth; // 测量后的宽度
    private float ringWidth; // 环宽度
    private float padding; // 内边距
    private boolean animated; // 是否启用动画

    private int backgroundColor; // 背景颜色

    /**
     * ready is false while the ImageView constructor runs, and that constructor can call the
     * overridden image setters before this class's paints and rectangles exist; updateShader then
     * only sets pendingUpdate. Neither flag has an initializer, so a true written during that call
     * is not reset afterwards.
     */
    private boolean ready;
    private boolean pendingUpdate;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by their position in the CirclePercentView styleable array, so the
        // indices below must match the order declared there.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CirclePercentView, defStyle, 0);
        ringWidth = ta.getDimension(1,
                                    PxUtils.dpToPx(30, context));
        currentPercent = ta.getInteger(2, 0);
        progressColor = ta.getColor(3,
                                    Color.WHITE);
        padding = ta.getDimensionPixelSize(8,
                                           PxUtils.spToPx(20, context));
        radius = ta.getDimensionPixelSize(0,
                                          PxUtils.dpToPx(100, context));
        borderWidth = ta.getDimensionPixelSize(5, 0);
        borderColor = ta.getColor(6,
                                  0xff000000);
        animated = ta.getBoolean(7, true);

        ta.recycle();

        // From here on updateShader may run. The deferred call covers an image given in the
        // layout, but the view has no size yet, so onSizeChanged computes the final radii.
        ready = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return fixedScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP passes, and it is accepted without being forwarded to ImageView.
        if (scaleType != fixedScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode_width = MeasureSpec.getMode(widthMeasureSpec);
        int mode_height = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Example: exactly 300 by 200 pixels gives radius 150, centerX 150 and centerY 100; radius
        // follows the width only, even when the height is smaller.
        if (mode_width == MeasureSpec.EXACTLY
                && mode_height == MeasureSpec.EXACTLY) { // match_parent or xx.dp
            radius = width / 2;
            centerX = width / 2;
            centerY = height / 2;
            measuredWidth = width;
            measuredHeight = height;
        }

        // wrap_content: a square of twice the attribute radius, so the default 100dp gives 200dp.
        // Mixed modes and UNSPECIFIED use the same square.
        if (mode_width != MeasureSpec.EXACTLY
                || mode_height != MeasureSpec.EXACTLY) { // wrap_content would cause this case
            measuredWidth = (int) (radius * 2);
            measuredHeight = (int) (radius * 2);
            centerX = radius;
            centerY = radius;
        }

        setMeasuredDimension(measuredWidth, measuredHeight); // 设置布局大小
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is painted, the pie included.
        if (getDrawable() == null) {
            return;
        }

        // Image and border are centred on the current view size, while the pie below uses centerX,
        // centerY and the box from onMeasure.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);

        // sweepAngle is the unreached share of a full turn. currentPercent 25 gives (1 - 0.25) *
        // 360 = 270 degrees, 100 gives 0 so no wedge shows, and 0 covers the whole circle.
        sweepAngle = (1 - (float) currentPercent / 100) * 360;

        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        // Alpha is applied after the colour, so this circle is drawn fully transparent whatever
        // backgroundColor holds.
        backgroundPaint.setAlpha(0);
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);

        Paint progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        // Alpha 200 of 255 lets the image show faintly through the covered wedge.
        progressPaint.setAlpha(200);

        // The wedge fills the measured box, so for a square box it spans the whole circle.
        RectF oval = new RectF(0f, 0f, measuredWidth, measuredHeight);

        // 起始角度270,起始角度后开始按逆时针画
        // 顺时针就是正数,逆时针就是负数
        // 画饼状图
        canvas.drawArc(oval, 270, -sweepAngle, true, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and the shader fit depend on the view size, so they are recomputed on every
        // size change.
        updateShader();
    }

    /**
     * 设置百分比
     * 
     * @param percent
     */
    public void setPercent(int percent) {
        // Only values above 100 are rejected. A negative value passes, the stepping loop then runs
        // no iteration, and currentPercent keeps its old value.
        if (percent > 100) {
            throw new IllegalArgumentException("percent must less than 100!");
        }

        setCurPercent(percent);
    }

    /**
     * 设置是否启用动画的显示
     * 
     * @param animated
     */
    public void setmAnimation(boolean animated) {
        // Read by setCurPercent, so it affects only later setPercent calls and not a stepping
        // thread that is already running.
        this.animated = animated;
    }

    @Override
    public void setBackground(Drawable drawable) {
        super.setBackground(drawable);
    }

    /**
     * Return the color of the circle border.
     *
     * @return The color of the circle border
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Set the color of the circle border.
     *
     * @param borderColor The color of the border
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // A colour change needs no new geometry, so only the paint is updated and a redraw
        // requested.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Return the width of the circle border.
     *
     * @return The width of the circle border
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set the width of the circle border.
     *
     * @param borderWidth The width of the border
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // The width changes both radii and the content inset, so the whole shader setup runs
        // again.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Converted because the shader needs a bitmap; a null result makes updateShader return
        // without touching the paints.
        this.bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // ImageView has already resolved the resource by now, so the drawable is read back through
        // getDrawable after the super call.
        this.bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * Returns null for a null drawable, or when rasterizing runs out of memory.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable's own bitmap is used as is, without drawing it again.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            // A ColorDrawable, or any drawable without an intrinsic size, gets one pixel. The CLAMP
            // shader spreads that pixel over the whole circle.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds match the new bitmap so the drawable fills all of it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Out of memory yields null, so updateShader returns early and the previous shader
            // stays on the paint.
            return null;
        }
    }

    /**
     * Shared rebuild for every image, size and border change. It relies on the paints existing,
     * which the ready check ensures.
     */
    private void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        // CLAMP repeats the edge pixels beyond the bitmap bounds, so the circle is filled even
        // where the scaled bitmap ends.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // Stored for updateShaderMatrix, which runs next and reads them.
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Before the first layout the view size is 0, which gives zero or negative radii until
        // onSizeChanged calls this again.
        viewRect.set(0, 0, getWidth(), getHeight());
        // The stroke is centred on borderRadius, so its outer edge meets the view edge. Example: a
        // 200 by 200 view with borderWidth 4 gives borderRadius 98 and a stroke from 96 to 100.
        // contentRect then runs from 4 to 196 and imageRadius is 96, so the image ends where the
        // stroke begins.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        contentRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        imageRadius = Math.min(contentRect.height() / 2, contentRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    /**
     * Must run after updateShader has set bitmapWidth, bitmapHeight, contentRect and shader.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Cross-multiplying compares aspect ratios without dividing. A bitmap wider than the
        // content is scaled to the content height and centred horizontally; otherwise it is scaled
        // to the width and centred vertically. Example: a 400 by 200 bitmap in 192 by 192 gives
        // 76800 > 38400, scale 0.96, scaled width 384 and dx -96.
        if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
            scale = contentRect.height() / (float) bitmapHeight;
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / (float) bitmapWidth;
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels, then shifted by borderWidth so the bitmap starts
        // inside contentRect.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }

    private void setCurPercent(int percent) {
        this.percent = percent;
        if (animated) {

            // The steps run on a new thread, and the sleep grows by 2 ms at every multiple of 20.
            // For percent 100 that is 3 ms for steps 0 to 19, 5 ms for 20 to 39 and so on up to 11
            // ms for 80 to 99, plus 13 ms for step 100, about 713 ms in all. postInvalidate lets
            // this non-UI thread schedule the redraws.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int time = 1;
                    for (int i = 0; i <= CirclePercentView.this.percent; i++) {
                        if (i % 20 == 0) {
                            time += 2;
                        }
                        try {
                            Thread.sleep(time);// 主要控制转动时间
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        currentPercent = i;
                        postInvalidate();
                    }
                }
            }).start();
        }
        if (!animated) {
            // Without animation the loop ends with currentPercent equal to percent; each
            // postInvalidate only schedules a redraw.
            for (int i = 0; i <= CirclePercentView.this.percent; i++) {
                currentPercent = i;
                postInvalidate();
            }
        }
    }
}
