/*
 * Draws a solid divider after each list item. getItemOffsets reserves the gap, and onDraw paints a
 * rectangle into it. Both read the same orientation and size, so they must stay in step.
 */
package com.talvemex.fqgamesdk.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表分割线: a line of size pixels after every item, in the list's orientation
 * (RecyclerView.VERTICAL: below each row, RecyclerView.HORIZONTAL: right of each column).
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Any value other than RecyclerView.VERTICAL is treated as horizontal.
     */
    private int orientation;
    /**
     * Defaults to 1 pixel. Without setColor, the line uses the Paint default, opaque black.
     */
    private int size = 1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecyclerViewDivider(int orientation) {
        this.orientation = orientation;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL) {
            // The gap is added after every item, the last included.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only children currently attached are drawn. onDraw paints beneath the items.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == RecyclerView.VERTICAL) {
                // Example: bottom 200, bottomMargin 8, size 2 gives a rectangle from y 208 to 210,
                // inside the reserved gap.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
