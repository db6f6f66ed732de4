/*
 * Reserves one pixel below every item in getItemOffsets and then paints that gap in onDraw. The
 * line spans the list's width inside its left and right padding.
 */
package com.daltalia.fragment.product;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel light grey line under every row of a vertical list.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public RecyclerViewItemDecoration() {
        paint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This bottom offset of 1 makes the room the line is drawn into; without it the line would
        // cover the item.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line starts below the item's bottom margin, which is the top of the reserved
            // pixel.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + 1, paint);
        }
    }
}
