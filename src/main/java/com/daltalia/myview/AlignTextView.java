package com.daltalia.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对齐文本控件 (a TextView used for dialog and toast message text).
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
