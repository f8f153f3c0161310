/*
 * Decides for each list item whether it gets a divider and how thick that divider is. It then
 * splits the work between drawing in onDraw and reserving space in getItemOffsets. Both paths go
 * through hasDivider and getDividerSize, so the reserved gap and the drawn line agree in size. The
 * subclass chooses which edge of the item receives the offset and where inside that gap the line
 * is drawn.
 */
package com.dallario.show.muse.recyclerviewdivider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider after every item but the last. Each divider takes its colour and thickness
 * (the stroke width, at least one pixel) from the paint that the PaintProvider gives for its
 * position; the VisibilityProvider can hide single dividers. The subclass places the line.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected PaintProvider mPaintProvider;
    protected VisibilityProvider mVisibilityProvider;

    protected FlexibleDividerDecoration(PaintProvider paintProvider, VisibilityProvider visibilityProvider) {
        mPaintProvider = paintProvider;
        mVisibilityProvider = visibilityProvider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn just for items that are
        // currently laid out.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // A child that is being removed can report NO_POSITION, and hasDivider skips it.
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            // The paint is requested again for each position on every frame. A provider can
            // therefore vary it by position.
            Paint paint = mPaintProvider.dividerPaint(position, parent);
            drawDivider(c, parent, child, paint, getDividerSize(paint));
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (!hasDivider(position, parent)) {
            // The last item and any hidden divider reserve no space, so no empty gap is left in
            // their place.
            outRect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(outRect, getDividerSize(mPaintProvider.dividerPaint(position, parent)));
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null
                || position >= parent.getAdapter().getItemCount() - 1) {
            return false;
        }
        return !mVisibilityProvider.shouldHideDivider(position, parent);
    }

    private int getDividerSize(Paint paint) {
        // The cast truncates the stroke width. A stroke of 2.7 gives 2, and a stroke of 0 or 0.5
        // gives 1.
        return Math.max(1, (int) paint.getStrokeWidth());
    }

    protected abstract void drawDivider(Canvas c, RecyclerView parent, View child, Paint paint, int size);

    protected abstract void setItemOffsets(Rect outRect, int size);

    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }
}
