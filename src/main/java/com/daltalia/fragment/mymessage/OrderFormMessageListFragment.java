/*
 * Shows the order-message page of the message screen, loading messages first from local data and
 * then from the server. finishLoadLocalData shows the local list and then starts the network load,
 * and finishLoadNetWorkData filters each server page against a LitePal News table of message ids
 * and statuses before appending it. Read state is written both to News on an item tap and to
 * HN_MESSAGES through DataBaseTool on background threads, with the local myMessageRefresh
 * broadcast sent after changes. Edit mode is driven by the parent's title button through
 * onEditorMsgCallback and shown through line_editBottom and map_select.
 */
package com.daltalia.fragment.mymessage;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.mymessage.OrderFormMessageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.db.DataBaseTool;
import com.daltalia.db.News;
import com.daltalia.fragment.orderform.OrderFormDetailFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.MessageInfo;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.ResolveJsonHelper;
import com.daltalia.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class OrderFormMessageListFragment extends BaseMyMessageListFragment {
    private OrderFormMessageAdapter adapter;
    /**
     * Read by MyMessageFragment.isEditorState to label the shared title button; it is set true on
     * entering edit mode even when the list is empty.
     */
    public boolean isEditor = false;
    /**
     * The parent's title button, kept from the last onEditorMsgCallback so onRefreshData can
     * relabel it; it stays null until edit has been tapped once.
     */
    private TextView titleTextView;
    private final String mPageName = "订单信息";

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        super.loadData(savedInstanceState, view);
        // Tapping the failure view retries the same first-page load as orderRunnable.
        mFailure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNetWorkData(1, false, true);

            }
        });
        // The first load is posted 300 ms later rather than run inline, so setUserVisibleHint can
        // still cancel it if the page is hidden first.
        handler.postDelayed(orderRunnable, 300);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding cancels: a pending orderRunnable is dropped so a page swiped past does not
        // start its load. Becoming visible posts nothing here, because the parent's page listener
        // posts the runnable.
        if (!isVisibleToUser) {
            try {
                handler.removeCallbacks(orderRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted both here and by MyMessageFragment's page listener; a single instance is needed for
     * removeCallbacks to match a post made with it.
     */
    Runnable orderRunnable = new Runnable() {

        @Override
        public void run() {
            loadNetWorkData(1, false, true);
        }
    };


    @Override
    public void onMessageItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // List positions run one ahead of li_content indices, so position 1 maps to index 0 and
        // position 3 to index 2.
        final int currentPosition = position - 1;

        // While the edit bar is shown, a tap toggles the row's selection: an absent key is added
        // with value 1, a present one is removed, and the adapter redraws from map_select.
        if (line_editBottom.getVisibility() == View.VISIBLE) {
            if (map_select.get(currentPosition) == null) {
                map_select.put(currentPosition, 1);
            } else {
                map_select.remove(Integer.valueOf(currentPosition));
            }
            adapter.notifyDataSetChanged();
        } else {

            final MessageInfo messageInfo = li_content.get(currentPosition);
            // Rows without extrasParameter do nothing when tapped; otherwise the JSON is read into
            // ExtrasParameterInfo to get the order id.
            if (!TextUtils.isEmpty(messageInfo.extrasParameter)) {
                Gson json = new Gson();
                Type type = new TypeToken<ExtrasParameterInfo>() {
                }.getType();
                ExtrasParameterInfo parameterInfo = json.fromJson(messageInfo.extrasParameter, type);
                final String oid = parameterInfo.retailOrderId;

                // 更新已读取状态
                ContentValues values = new ContentValues();
                values.put("status", 1);
                // Every News row with this messageId gets status 1, the same table that
                // finishLoadNetWorkData checks for status -1.
                DataSupport.updateAll(News.class, values, "messageId = ?", messageInfo.messageId);

                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

                tv_content.setTextColor(Color.parseColor("#999999"));
                tv_time.setTextColor(Color.parseColor("#999999"));
                tv_title.setTextColor(Color.parseColor("#999999"));

                OrderFormDetailFragment orderFormDetailFragment = new OrderFormDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("oid", MyTextUtils.getStringZero(oid));
                bundle.putInt("type", MyMessageFragment.orderFormMessage);
                orderFormDetailFragment.setArguments(bundle);
                switchContentAndAddToBackStack(orderFormDetailFragment);
            }


        }
    }

    @Override
    public void updateIsSelectAll(boolean isSelectAll) {
        if (adapter != null) {
            adapter.setSelectAll(isSelectAll);
        }
    }

    @Override
    public void updateNetWorkMessageStatusSuccess() {
        updateLocalAllOrderFormMessageStatus();
    }

    @Override
    public void updateLocaldMessageStatus() {
        updateLocalAllOrderFormMessageStatus();
    }

    /**
     * 更新数据库中的信息
     */
    public void updateLocalOrderFormMessageStatus(final String oid) {
        // Runs on a new thread: it creates dbTool on first use and sets readStatus to 1 for the
        // current user's type-1 rows with this orderFormId. The refresh broadcast is sent only
        // after that write.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                if (dbTool == null) {
                    dbTool = new DataBaseTool(activity);

                }


                //修改本地数据库的状态
                dbTool.updateData("HN_MESSAGES", new String[]{"readStatus"},
                        new String[]{String.valueOf("1")},
                        new String[]{"uid", " msgType ", "orderFormId"}, new String[]{
                                String.valueOf(MyApp.getInstance().userInfo.supplyUserId), "1", oid});

                Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
            }
        };
        new Thread(run).start();
    }

    /**
     * 更新数据库中的信息
     */
    public void updateLocalAllOrderFormMessageStatus() {
        // Same as updateLocalOrderFormMessageStatus but without the orderFormId filter, so every
        // type-1 row of the current user is marked read.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                if (dbTool == null) {
                    dbTool = new DataBaseTool(activity);

                }
                dbTool.updateData("HN_MESSAGES", new String[]{"readStatus"},
                        new String[]{String.valueOf("1")},
                        new String[]{"uid", "msgType"}, new String[]{
                                String.valueOf(MyApp.getInstance().userInfo.supplyUserId), "1"});

                Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
            }
        };
        new Thread(run).start();
    }


    @Override
    public void changeEditStatus(boolean isEdit) {
        if (adapter != null) {
            adapter.setEdit(isEdit);
            adapter.setSelectAll(false);
        }
    }

    @Override
    public void finishLoadLocalData() {
        dismissMyDialog();
        // The first call sorts li_content and builds the adapter over it, so later changes to
        // li_content only need notifyDataSetChanged.
        if (adapter == null) {
            sortArray(li_content);
            adapter = new OrderFormMessageAdapter(activity, li_content, map_select);
            xlv_content.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (li_content.size() <= 0) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
        System.out.println("====订单消息=====" + li_content);
        // 清除未读数并发送刷新广播
        try {
            Tool.insertIntegerToSharedPreferences(getActivity(),
                    "order", 0);
            Tool.insertIntegerToSharedPreferences(getActivity(),
                    "all", 0);
            Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the local data is shown, the server status is updated and the first page is
        // requested with the last flag false, unlike the retry and refresh calls, which pass true.
        updateNetWorkMessageStatus(null);

        loadNetWorkData(1, false, false);
    }


    /**
     * Appends one page of server messages to li_content, so a refresh must clear the list first. A
     * null or empty page only refreshes the adapter and calls finishLoadData.
     */
    @Override
    public void finishLoadNetWorkData(
            BasicAllResponseInfo<BigInfo> responseInfo,
            boolean isLoadMore) {
        System.out.println("========responseInfo==========" + responseInfo.toString());
        // responseInfo.obj is converted to JSON and back to read it as BigInfo; a null result or
        // an empty list takes the else branch.
        BigInfo bigInfo = ResolveJsonHelper.getModel(ResolveJsonHelper.ObjectToJson(responseInfo.obj), BigInfo.class);

        if (bigInfo != null && bigInfo.list != null && bigInfo.list.size() > 0) {
            // Pull-to-load-more stays on only when this page holds at least 10 messages: 10
            // enables it and 7 disables it.
            if (bigInfo.list != null && bigInfo.list.size() >= 10) {
                xlv_content.setPullLoadEnable(true);
            } else {
                xlv_content.setPullLoadEnable(false);
            }
            List<MessageInfo> list = bigInfo.list;
            List<News> allNews = DataSupport.findAll(News.class);

            System.out.println("allNews============" + allNews.toString());
            // 本地未记录的消息存入数据库，已删除的消息从列表中去掉
            ArrayList<String> messageIdList = new ArrayList<String>();
            if (allNews.size() != 0) {

                for (int j = 0; j < allNews.size(); j++) {
                    News news = allNews.get(j);
                    String messageId = news.getMessageId() + "";
                    messageIdList.add(messageId);
                }

                Iterator<MessageInfo> it = list.iterator();
                while (it.hasNext()) {
                    MessageInfo messageInfo = it.next();
                    // Ids are compared as strings, so a stored int 42 matches a server messageId
                    // of "42".
                    if (messageIdList.contains(messageInfo.messageId)) {
                        // For a known id, the first News row with that id decides whether the
                        // message stays.
                        List<News> newsList = DataSupport.where("messageId = ?", messageInfo.messageId).find(News.class);
                        News news = newsList.get(0);
                        System.out.println("getStatus1-------------" + newsList.toString());
                        System.out.println("getStatus2-------------" + news.getStatus());
                        // 已删除状态
                        if (news.getStatus() == -1) {
                            it.remove();// 移除list的这一项
                        }
                    } else {
                        // Unknown ids are stored as unread with status 0; messageId must parse as
                        // an int here, or the whole page ends in an exception.
                        News news = new News();
                        news.setMessageId(Integer.parseInt(messageInfo.messageId));
                        news.setStatus(0);
                        news.save();
                    }
                }
            } else {
                // With an empty table, every message of the page is stored as unread and none is
                // filtered out.
                for (int i = 0; i < list.size(); i++) {
                    MessageInfo messageInfo = list.get(i);
                    News news = new News();
                    news.setMessageId(Integer.parseInt(messageInfo.messageId));
                    news.setStatus(0);
                    news.save();
                }
            }
            li_content.addAll(list);
            if (adapter == null) {
                adapter = new OrderFormMessageAdapter(activity, li_content, map_select);
                xlv_content.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // 清除未读数并发送刷新广播
            try {
                Tool.insertIntegerToSharedPreferences(getActivity(),
                        "order", 0);
                Tool.insertIntegerToSharedPreferences(getActivity(),
                        "all", 0);
                Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finishLoadData();
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            finishLoadData();
        }
    }


    /**
     * Does nothing until firstRequestLastsupplyMessageId is set; then it stores that id with type
     * 1, broadcasts the refresh, and re-sorts and redraws the list if an adapter exists.
     */
    public void saveLastsupplyMessageIdAndUpdate() {
        // 保存服务器的最大值
        if (!TextUtils.isEmpty(firstRequestLastsupplyMessageId)) {
            saveLastMssageId(firstRequestLastsupplyMessageId + "", 1);
            Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
            if (adapter != null) {
                sortArray(li_content);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onRefreshData() {
        // Relabels the parent's title button from the edit bar's visibility before reloading;
        // isEditor is reset only when the bar is hidden, and nothing is relabeled before
        // onEditorMsgCallback has supplied the button.
        if (titleTextView != null) {
            if (line_editBottom.getVisibility() == View.GONE) {
                titleTextView.setText("编辑");
                isEditor = false;
            }
            if (line_editBottom.getVisibility() == View.VISIBLE) {
                titleTextView.setText("取消");
            }
        }
        // Load-more stays off until the new first page shows 10 or more items.
        xlv_content.setPullLoadEnable(false);
        li_content.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadNetWorkData(1, false, true);
    }

    @Override
    public void onLoadMoreData() {
        // isPullLoading is set before the request, and the second argument is true only on this
        // path.
        isPullLoading = true;
        loadNetWorkData(1, true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * Toggles edit mode from the parent's title button. Leaving it hides the edit bar and clears
     * select-all, the check image and every selection. Entering it shows the bar only when
     * li_content has items; otherwise it still sets isEditor true and shows a no-data message,
     * which MyMessageFragment.isEditorState reads as editing with nothing to cancel.
     */
    public void onEditorMsgCallback(TextView textView) {

        titleTextView = textView;
        if (line_editBottom.getVisibility() == View.VISIBLE) {
            isEditor = false;
            line_editBottom.setVisibility(View.GONE);
            isSelectAll = false;
            img_checkStatus.setImageResource(R.drawable.not_checked);
            map_select.clear();
            titleView.setRightText(getString(R.string.my_message_edit));
            if (adapter != null) {
                adapter.setEdit(false);
            }
        } else {
            isEditor = true;
            if (li_content != null && li_content.size() > 0) {
                line_editBottom.setVisibility(View.VISIBLE);
                titleView.setRightText(getString(R.string.my_message_save));
                if (adapter != null) {
                    adapter.setEdit(true);
                }
            } else {
                // getString needs the fragment attached, so the message is skipped while detached.
                if (isAdded()) {
                    showMessage(getString(R.string.my_message_no_data));
                }
            }

        }


    }
}
