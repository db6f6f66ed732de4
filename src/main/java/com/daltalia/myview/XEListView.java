package com.daltalia.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、上拉加载的分组列表, with the same header/footer behaviour as XListView.
 */
public class XEListView extends ExpandableListView {

    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    private final XListView.Pull pull;

    public XEListView(Context context) {
        this(context, null);
    }

    public XEListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pull = new XListView.Pull(this);
    }

    /** Sets the adapter and expands every group. */
    public static void expandAllList(XEListView listView, ExpandableListAdapter adapter) {
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pull.setRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        pull.setLoadEnable(enable);
    }

    public void setXListViewListener(IXListViewListener listener) {
        pull.listener = listener;
    }

    /** Records now as the last refresh time shown in the header. */
    public void setRefreshTimeText() {
        pull.setRefreshTimeText();
    }

    /** 0 ends a refresh, 1 ends a load-more. */
    public void setRefleahTime(int which) {
        pull.stop(which);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull.onTouch(ev);
        return super.onTouchEvent(ev);
    }
}
