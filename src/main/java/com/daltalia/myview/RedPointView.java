/*
 * Draws a filled red anti-aliased circle. Its measured size defaults to 8dp, and the circle fits
 * the smaller side of whatever size the view ends up with.
 */
package com.daltalia.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 小红点: a red dot, 8dp unless the layout gives a size.
 */
public class RedPointView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RedPointView(Context context) {
        this(context, null);
    }

    public RedPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // resolveSize keeps the 8dp default unless the parent imposes a size: an exact size wins,
        // and an at-most limit below 8dp caps it. At density 2 the default is 16px.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 20x10 view draws a 5px-radius circle centred
        // at (10, 5).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
