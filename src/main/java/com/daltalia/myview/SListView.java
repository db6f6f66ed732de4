package com.daltalia.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的列表: the same list as NoScrollListView, under the name other screens use.
 */
public class SListView extends NoScrollListView {

    public SListView(Context context) {
        super(context);
    }

    public SListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
