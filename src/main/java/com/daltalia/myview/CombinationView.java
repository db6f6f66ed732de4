package com.daltalia.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选项卡: a centred title over an underline indicator. The two colour setters colour the title and
 * the indicator; setVisibility(boolean) shows or hides the indicator of the selected tab.
 */
public class CombinationView extends LinearLayout {

    private TextView tv_text;
    private View indicator;

    public CombinationView(Context context) {
        this(context, null);
    }

    public CombinationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        tv_text = new TextView(context);
        tv_text.setGravity(Gravity.CENTER);
        tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_text.setTextColor(Color.GRAY);
        int pad = (int) (10 * density);
        tv_text.setPadding(pad, pad, pad, pad);
        addView(tv_text, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        indicator = new View(context);
        indicator.setVisibility(INVISIBLE);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * density)));
    }

    public void setText(String text) {
        tv_text.setText(text);
    }

    public void setSelectedBackground(int color) {
        tv_text.setTextColor(color);
        indicator.setBackgroundColor(color);
    }

    public void setUncheckBackground(int color) {
        tv_text.setTextColor(color);
        indicator.setBackgroundColor(color);
    }

    /**
     * Shows (true) or hides (false) the indicator line; the tab itself stays visible.
     */
    public void setVisibility(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
