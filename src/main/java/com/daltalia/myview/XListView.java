/*
 * Adds pull-to-refresh and load-more rows to a ListView through the nested Pull helper, which owns
 * a header and a footer TextView, the list's scroll listener and every state flag. onTouchEvent
 * hands each touch to Pull before the normal list handling. Pull calls the listener's onRefresh or
 * onLoadMore, and the caller must end each with setRefleahTime(0) or (1); until then refreshing or
 * loading stays true and blocks new requests.
 */
package com.daltalia.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新、上拉加载的列表. It always holds one header row (so item positions start at 1) and
 * one footer row. Pulling down at the top past a threshold starts a refresh; tapping the footer, or
 * scrolling to the end, loads more while load-more is enabled.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Package-visible so XEListView can build its own Pull on an ExpandableListView and share this
     * logic.
     */
    final Pull pull;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pull = new Pull(this);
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

    /** The header/footer logic, shared with XEListView. */
    static class Pull implements OnScrollListener {
        final ListView list;
        final TextView header, footer;
        final int threshold;
        IXListViewListener listener;
        /**
         * refreshEnable starts true and loadEnable starts false, so the footer stays hidden until
         * setPullLoadEnable(true) is called.
         */
        boolean refreshEnable = true, loadEnable, refreshing, loading;
        /**
         * lastY is the previous raw Y of the current gesture; pulled is the header height in
         * pixels, built from half of the finger's downward travel.
         */
        float lastY = -1, pulled;
        String time = "";

        Pull(ListView list) {
            this.list = list;
            Context context = list.getContext();
            // The pull distance that arms a refresh, 60dp; at density 3 this is 180px.
            threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
            header = row(context);
            footer = row(context);
            // The footer is three quarters of the threshold, so 45dp high.
            footer.setHeight(threshold * 3 / 4);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
            // Each row sits in its own LinearLayout and is added as a non-selectable header or
            // footer; hiding the TextView collapses the row without removing it from the list.
            list.addHeaderView(wrap(header), null, false);
            list.addFooterView(wrap(footer), null, false);
            // This takes over the list's scroll listener, so setting another OnScrollListener on
            // the list would stop scroll-to-end load-more.
            list.setOnScrollListener(this);
            setFooter();
        }

        private static TextView row(Context context) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.GRAY);
            tv.setVisibility(GONE);
            return tv;
        }

        private static LinearLayout wrap(TextView tv) {
            LinearLayout layout = new LinearLayout(tv.getContext());
            layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            return layout;
        }

        void setRefreshEnable(boolean enable) {
            refreshEnable = enable;
            // A refresh already running keeps its header visible until stop(0) hides it.
            if (!enable && !refreshing) {
                header.setVisibility(GONE);
            }
        }

        void setLoadEnable(boolean enable) {
            loadEnable = enable;
            if (!enable) {
                // Clearing loading here lets a later re-enable start a new load.
                loading = false;
            }
            setFooter();
        }

        void setRefreshTimeText() {
            time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        }

        void stop(int which) {
            if (which == 0) {
                refreshing = false;
                header.setVisibility(GONE);
                setRefreshTimeText();
            } else {
                loading = false;
                setFooter();
            }
        }

        private void setFooter() {
            footer.setVisibility(loadEnable ? VISIBLE : GONE);
            footer.setText(loading ? "正在加载..." : "查看更多");
        }

        private void showHeader(String text, int height) {
            // Once a time has been recorded, a second line shows the last update time under the
            // prompt.
            header.setText(time.length() == 0 ? text : text + "\n最后更新: " + time);
            header.setHeight(height);
            header.setVisibility(VISIBLE);
        }

        void startLoadMore() {
            // Only one request runs at a time: a load-more is refused while a refresh or another
            // load is running, and without a listener nothing happens.
            if (loadEnable && !loading && !refreshing && listener != null) {
                loading = true;
                setFooter();
                listener.onLoadMore();
            }
        }

        void onTouch(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getRawY();
                    pulled = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dy = ev.getRawY() - lastY;
                    lastY = ev.getRawY();
                    // The header grows only while the list cannot scroll further up, and only when
                    // moving down or already pulled, so an ordinary upward scroll leaves it alone.
                    if (refreshEnable && !refreshing && (pulled > 0 || dy > 0) && !list.canScrollVertically(-1)) {
                        // Halving adds drag resistance. At density 3 a 400px downward drag gives
                        // pulled 200, above the 180px threshold, so the prompt reads 松开刷新;
                        // dragging back up clamps at 0.
                        pulled = Math.max(0, pulled + dy / 2);
                        if (pulled > 0) {
                            showHeader(pulled > threshold ? "松开刷新" : "下拉刷新", (int) pulled);
                        } else {
                            // Pushing back to zero hides the header again.
                            header.setVisibility(GONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a real finger lift starts a refresh; a cancelled gesture past the
                    // threshold just hides the header.
                    if (pulled > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        showHeader("正在刷新...", threshold);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else if (!refreshing) {
                        header.setVisibility(GONE);
                    }
                    // Reset so the next gesture starts from a closed header.
                    pulled = 0;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the header and footer rows, so the last position is the footer;
            // settling with it in view asks for more, and startLoadMore still checks the flags.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                startLoadMore();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }
}
