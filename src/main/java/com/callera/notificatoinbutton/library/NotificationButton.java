/*
 * Draws an ordinary Button shrunk away from the top-right corner, then paints a rounded count
 * badge into that corner on top. Constructor attributes set the badge size and its two colors,
 * using the defaults 20, red and white when they are absent. setNotificationNumber stores the
 * count and invalidates the view. draw then builds the badge rectangle when there is none yet or
 * the count has changed, and paints the badge only while the count is above zero.
 */
package com.callera.notificatoinbutton.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

public class NotificationButton extends Button {
    /**
     * Cached badge bounds in the view's unscaled coordinates, always anchored at the top-right
     * corner.
     */
    private RectF badgeRect;

    /**
     * In pixels, this is half the badge height, the corner radius, and the base for the text size
     * (1.5 times this value).
     */
    private float circleSize = 20f;
    private int number;
    private int badgeColor;
    private int textColor;
    private boolean badgeRectStale;

    private Paint paint;

    public NotificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NotificationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.notButton);
        // getDimension converts the XML dimension unit to pixels.
        circleSize = typedArray.getDimension(R.styleable.notButton_circleSize, 20f);
        badgeColor = typedArray.getColor(R.styleable.notButton_circleBgColor, Color.RED);
        textColor = typedArray.getColor(R.styleable.notButton_textColor, Color.WHITE);
        paint = new Paint();
        paint.setAntiAlias(true);
        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        float w = getWidth();
        float h = getHeight();
        // Shrinks the button's own drawing by circleSize on each axis. For example, with w = 200
        // and circleSize = 20 the horizontal factor is 180/200 = 0.9.
        canvas.scale((w - circleSize) / w, (h - circleSize) / h);
        // Because this comes after scale, the downward shift is measured in scaled units.
        canvas.translate(0, circleSize);
        super.draw(canvas);
        // Restoring first means the badge is drawn at full size in unscaled coordinates, over the
        // freed corner.
        canvas.restore();
        drawBadge(canvas);
    }

    private void drawBadge(Canvas canvas) {
        if (number > 0) {
            paint.setColor(badgeColor);
            if (badgeRect == null || badgeRectStale) {
                // The badge is 2 * circleSize tall, and its width grows with the digit count: 2c
                // for one digit, 3c for two, 4c for "99+". With c = 20 that gives 40, 60 and 80 px
                // wide.
                if (number < 10) {
                    badgeRect = new RectF(getWidth() - 2 * circleSize, 0, getWidth(), 2 * circleSize);
                } else if (number < 100) {
                    badgeRect = new RectF(getWidth() - 3 * circleSize, 0, getWidth(), 2 * circleSize);
                } else {
                    badgeRect = new RectF(getWidth() - 4 * circleSize, 0, getWidth(), 2 * circleSize);
                }
            }


            // The radius equals half the height, so a one-digit badge is a circle and wider ones
            // are pills.
            canvas.drawRoundRect(badgeRect, circleSize, circleSize, paint);
            paint.setColor(textColor);
            paint.setTextSize(3 * circleSize / 2);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Centers the text vertically: the badge's vertical midpoint minus the midpoint of the
            // font's top/bottom metrics.
            int baseline = (int) ((badgeRect.bottom + badgeRect.top - fontMetrics.bottom - fontMetrics.top) / 2);
            if (number < 100) {
                // The badge's right edge is getWidth(), so getWidth() - width/2 is its horizontal
                // center. The +1 and -2 are small pixel nudges.
                canvas.drawText(String.valueOf(number), getWidth() - badgeRect.width() / 2 + 1, baseline - 2, paint);
            } else {
                canvas.drawText("99+", getWidth() - badgeRect.width() / 2 + 1, baseline - 2, paint);
            }
        }
    }

    /**
     * setNotificationNumber设置消息个数，并刷新界面显示
     */
    public void setNotificationNumber(int number) {
        // Only a different count forces the badge rectangle to be rebuilt.
        if (number != this.number)
            badgeRectStale = true;
        this.number = number;
        invalidate();
    }
}
