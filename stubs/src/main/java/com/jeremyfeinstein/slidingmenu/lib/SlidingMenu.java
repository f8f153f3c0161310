/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served), working
 * replacement: a view that holds the activity's content above a left menu and a right
 * (secondary) menu. The content slides aside to show a menu, by toggle/showMenu/
 * showSecondaryMenu/showContent or by a horizontal drag from the screen edge (TOUCHMODE_MARGIN)
 * or from anywhere (TOUCHMODE_FULLSCREEN); a tap on the content left in sight closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private static final int STATE_CONTENT = 0;
    private static final int STATE_MENU = 1;
    private static final int STATE_SECONDARY = 2;

    private static final int ANIMATION_DURATION = 250;
    private static final int TOUCH_MARGIN_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout secondaryBehind;
    private final FrameLayout above;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float fadeDegree;
    private float behindScrollScale;
    private Drawable shadowDrawable;
    private Drawable secondaryShadowDrawable;
    private int shadowWidth;

    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    private int state = STATE_CONTENT;
    /** Horizontal offset of the content: positive shows the left menu, negative the right one. */
    private float offset;
    private ValueAnimator animator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean tracking;
    private VelocityTracker velocityTracker;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        behind = new FrameLayout(context);
        secondaryBehind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind);
        addView(secondaryBehind);
        addView(above);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setWillNotDraw(false);
        updateOffset();
    }

    /**
     * Puts the activity's content (SLIDING_CONTENT) or its whole window view (SLIDING_WINDOW)
     * above the menus, and this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The library throws IllegalStateException when this view already has a parent, and it
        // moves only the host's first child. This stub makes no parent check and moves every child
        // of the host into the content.
        ViewGroup host;
        if (slideStyle == SLIDING_WINDOW) {
            host = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            above.addView(child);
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setSecondaryMenu(int layoutResId) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutResId, secondaryBehind, false));
    }

    public void setSecondaryMenu(View view) {
        secondaryBehind.removeAllViews();
        secondaryBehind.addView(view);
    }

    /**
     * Any int is stored as the mode here. The library's setMode throws IllegalStateException for a
     * value other than LEFT, RIGHT or LEFT_RIGHT.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // A menu the new mode has no side for is closed at once.
        if ((state == STATE_MENU && mode == RIGHT) || (state == STATE_SECONDARY && mode == LEFT)) {
            state = STATE_CONTENT;
            setOffset(0);
        }
    }

    /**
     * Any int is stored here. The library throws IllegalStateException for a touch mode other than
     * TOUCHMODE_FULLSCREEN, TOUCHMODE_MARGIN or TOUCHMODE_NONE.
     */
    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    /** Width of the content left in sight while a menu shows. */
    public void setBehindOffset(int offsetPixels) {
        this.behindOffset = offsetPixels;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset((int) getContext().getResources().getDimension(resId));
    }

    /**
     * A degree outside 0 to 1 is clamped here. The library throws IllegalStateException for such a
     * value.
     */
    public void setFadeDegree(float degree) {
        this.fadeDegree = Math.max(0f, Math.min(1f, degree));
        updateOffset();
    }

    public void setBehindScrollScale(float scale) {
        this.behindScrollScale = Math.max(0f, Math.min(1f, scale));
        updateOffset();
    }

    public void setShadowDrawable(int resId) {
        setShadowDrawable(getContext().getResources().getDrawable(resId));
    }

    public void setShadowDrawable(Drawable drawable) {
        this.shadowDrawable = drawable;
        invalidate();
    }

    public void setSecondaryShadowDrawable(int resId) {
        setSecondaryShadowDrawable(getContext().getResources().getDrawable(resId));
    }

    public void setSecondaryShadowDrawable(Drawable drawable) {
        this.secondaryShadowDrawable = drawable;
        invalidate();
    }

    public void setShadowWidth(int pixels) {
        this.shadowWidth = pixels;
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth((int) getContext().getResources().getDimension(resId));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        this.openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    // ---- opening and closing ----

    public boolean isMenuShowing() {
        return state == STATE_MENU || state == STATE_SECONDARY;
    }

    public boolean isSecondaryMenuShowing() {
        return state == STATE_SECONDARY;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        if (mode == RIGHT) {
            showSecondaryMenu(animate);
            return;
        }
        moveTo(STATE_MENU, animate);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mode == LEFT) {
            return;
        }
        moveTo(STATE_SECONDARY, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        moveTo(STATE_CONTENT, animate);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private void moveTo(int newState, boolean animate) {
        int oldState = state;
        state = newState;
        if (newState != oldState) {
            if (newState == STATE_CONTENT) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            } else if (openListener != null) {
                openListener.onOpen();
            }
        }
        float target = targetOffset(newState);
        if (animator != null) {
            animator.cancel();
        }
        if (!animate || getWidth() == 0) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    private float targetOffset(int forState) {
        if (forState == STATE_MENU) {
            return getBehindWidth();
        }
        if (forState == STATE_SECONDARY) {
            return -getBehindWidth();
        }
        return 0;
    }

    private int getWidthForOffsets() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int getBehindWidth() {
        return Math.max(0, getWidthForOffsets() - behindOffset);
    }

    private void setOffset(float value) {
        offset = value;
        updateOffset();
    }

    private void updateOffset() {
        above.setTranslationX(offset);
        int behindWidth = getBehindWidth();
        float fraction = behindWidth == 0 ? 0 : Math.min(1f, Math.abs(offset) / behindWidth);
        behind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        secondaryBehind.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        // The menu trails the content by the scroll scale and comes out of the fade as it opens.
        float behindShift = (1 - fraction) * behindWidth * behindScrollScale;
        behind.setTranslationX(-behindShift);
        secondaryBehind.setTranslationX(behindShift);
        // The fade here lowers the menus' alpha, so whatever lies beneath this view shows through.
        // The library instead draws black over the menu, more opaque the more the menu is closed.
        float alpha = 1 - fadeDegree * (1 - fraction);
        behind.setAlpha(alpha);
        secondaryBehind.setAlpha(alpha);
        invalidate();
    }

    // ---- layout and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int behindWidth = Math.max(0, width - behindOffset);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        behind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), heightSpec);
        secondaryBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), heightSpec);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int behindWidth = Math.max(0, width - behindOffset);
        behind.layout(0, 0, behindWidth, height);
        secondaryBehind.layout(width - behindWidth, 0, width, height);
        above.layout(0, 0, width, height);
        // Keeps an open menu open across size changes.
        if (animator == null && !dragging) {
            setOffset(targetOffset(state));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowWidth <= 0) {
            return;
        }
        int left = (int) above.getX();
        if (offset > 0 && shadowDrawable != null) {
            shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
            shadowDrawable.draw(canvas);
        } else if (offset < 0 && secondaryShadowDrawable != null) {
            int right = left + above.getWidth();
            secondaryShadowDrawable.setBounds(right, 0, right + shadowWidth, getHeight());
            secondaryShadowDrawable.draw(canvas);
        }
    }

    // ---- touch ----

    private boolean canDragFrom(float x) {
        if (isMenuShowing()) {
            // Only the part of the content still in sight takes the drag that closes the menu.
            return x >= above.getX() && x <= above.getX() + above.getWidth();
        }
        if (touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        int margin = (int) (TOUCH_MARGIN_DP * getResources().getDisplayMetrics().density);
        boolean leftEdge = mode != RIGHT && x <= margin;
        boolean rightEdge = mode != LEFT && x >= getWidth() - margin;
        return leftEdge || rightEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                tracking = canDragFrom(ev.getX());
                // With a menu open, touches on the content are this view's: they close the menu.
                return tracking && isMenuShowing();
            case MotionEvent.ACTION_MOVE:
                if (tracking && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    startDrag(ev.getX());
                    return true;
                }
                return false;
            default:
                tracking = false;
                return false;
        }
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    float min = mode == LEFT ? 0 : -getBehindWidth();
                    float max = mode == RIGHT ? 0 : getBehindWidth();
                    setOffset(Math.max(min, Math.min(max, offset + ev.getX() - lastX)));
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                endTouch();
                if (!dragging) {
                    // A tap on the content in sight closes the open menu.
                    if (isMenuShowing()) {
                        showContent();
                    }
                    return true;
                }
                dragging = false;
                settle(velocity);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                if (dragging) {
                    dragging = false;
                    settle(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void settle(float velocity) {
        int half = getBehindWidth() / 2;
        int target;
        if (Math.abs(velocity) > minFlingVelocity) {
            if (velocity > 0) {
                target = offset < 0 ? STATE_CONTENT : STATE_MENU;
            } else {
                target = offset > 0 ? STATE_CONTENT : STATE_SECONDARY;
            }
        } else if (offset > half) {
            target = STATE_MENU;
        } else if (offset < -half) {
            target = STATE_SECONDARY;
        } else {
            target = STATE_CONTENT;
        }
        if ((target == STATE_MENU && mode == RIGHT) || (target == STATE_SECONDARY && mode == LEFT)) {
            target = STATE_CONTENT;
        }
        moveTo(target, true);
    }
}
