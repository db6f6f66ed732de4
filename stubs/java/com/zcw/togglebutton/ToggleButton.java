// Stand-in for zcw's com.zcw.togglebutton.ToggleButton (ToggleButton 1.2.x, locally extended with setOpen;
// no reachable registry serves it). A switch drawn as a rounded track with a round knob: green track with the
// knob right when on, grey track with the knob left when off. A click toggles it and tells the listener;
// the setters change the state without telling it. No animation: "animate" only redraws.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = Color.parseColor("#4ebb7f");
    private static final int OFF_COLOR = Color.parseColor("#dadbda");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) listener.onToggle(toggleOn);
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void setToggleOn(boolean animate) {
        setOpen(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setOpen(false, animate);
    }

    /** Shows open (on) or closed; isChange: whether the change is to be shown as a movement (here: a redraw). */
    public void setOpen(boolean open, boolean isChange) {
        toggleOn = open;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * dp), widthMeasureSpec), resolveSize((int) (30 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2, border = Math.max(1, h / 15);
        rect.set(0, 0, w, h);
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? w - r : r, r, r - border, paint);
    }
}
