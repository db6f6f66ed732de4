/*
 * Shows the system-message list on top of the base message-list fragment. On load it stops the
 * push receiver, clears notifications and, 300 ms later, requests the first network page if a user
 * is logged in. finishLoadLocalData builds or refreshes the adapter, resets the unread counters
 * and then starts a network load. finishLoadNetWorkData filters each page against LitePal News
 * rows before appending it to the shared li_content list. Edit mode is tracked by line_editBottom
 * visibility and the map_select selection, which the adapter also reads.
 */
package com.daltalia.fragment.mymessage;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.daltalia.adapter.mymessage.SystemMessageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.db.DataBaseTool;
import com.daltalia.db.News;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.MessageInfo;
import com.daltalia.receiver.MyJPushReceiver;
import com.daltalia.utils.ResolveJsonHelper;
import com.daltalia.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 系统消息
 */
@SuppressWarnings("deprecation")
public class SystemMessageListFragment extends BaseMyMessageListFragment
{
	/**
	 * Created on the first finished load and given li_content and map_select, so changes to those
	 * collections appear after notifyDataSetChanged.
	 */
	private SystemMessageAdapter systemAdapter;
	private TextView titleTextView;
	/**
	 * Set only by onEditorMsgCallback and reset by onRefreshData when the edit bar is hidden; the
	 * title-button path in onClick leaves it unchanged.
	 */
	public boolean isEditor = false;
	/**
	 * Page name reported to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName;


	public SystemMessageListFragment()
	{
		mPageName = "系统消息";
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view)
	{
		super.loadData(savedInstanceState, view);
		titleView.setTitleText(getString(R.string.my_message_system));
		mFailure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadNetWorkData(0, false, true);
			}
		});
		try
		{
			// While this list is open, push notifications are stopped and cleared; any exception
			// is only printed, so loading goes on.
			MyJPushReceiver.stop();
			JPushInterface.clearAllNotifications(getActivity());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The first page is requested 300 ms later through sysRunnable; setUserVisibleHint cancels
		// it if the fragment becomes invisible first.
		handler.postDelayed(sysRunnable, 300);
	}
	Runnable sysRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// No request is made when no user is logged in.
			if (MyApp.getInstance().userInfo != null)
			{
				loadNetWorkData(0, false, true);
			}
		}
	};
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser)
		{
			try
			{
				handler.removeCallbacks(sysRunnable);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.title_right_btn:
			// 控制编辑
			if (line_editBottom.getVisibility() == View.VISIBLE)
			{
				line_editBottom.setVisibility(View.GONE);
				titleView.setRightText(getString(R.string.my_message_edit));
				isSelectAll = false;
				img_checkStatus.setImageResource(R.drawable.not_checked);
				map_select.clear();
				if (systemAdapter != null)
				{
					systemAdapter.setEdit(false);
				}
			} else
			{
				// Edit mode is entered only when there is at least one message; otherwise a
				// no-data message is shown if the fragment is still attached.
				if (li_content != null && li_content.size() > 0)
				{
					line_editBottom.setVisibility(View.VISIBLE);
					titleView.setRightText(getString(R.string.my_message_save));
					if (systemAdapter != null)
					{
						systemAdapter.setEdit(true);
					}
				} else
				{
					if (isAdded())
					{
						showMessage(getString(R.string.my_message_no_data));
					}
				}
			}
			break;
		}
	}

	@Override
	public void onMessageItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			// The clicked position is reduced by one before indexing li_content and map_select, so
			// position 1 maps to the first message at index 0.
			int currentPosition = position - 1;
			if (line_editBottom.getVisibility() == View.VISIBLE)
			{
				// In edit mode a tap toggles selection: an absent key is added with value 1, a
				// present key is removed.
				if (map_select.get(currentPosition) == null)
				{
					map_select.put(currentPosition, 1);
				} else
				{
					map_select.remove(Integer.valueOf(currentPosition));
				}
				systemAdapter.notifyDataSetChanged();
			} else
			{
				// Outside edit mode the tap sets status 1 on the LitePal News row and greys the
				// row's three text views directly, without refreshing the adapter.
				MessageInfo messageInfo = li_content.get(currentPosition);
				ContentValues values = new ContentValues();
				values.put("status", 1);
				// Matches by messageId; if no News row has this id, nothing is updated.
				DataSupport.updateAll(News.class, values, "messageId = ?", messageInfo.messageId);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_content.setTextColor(Color.parseColor("#999999"));
				tv_time.setTextColor(Color.parseColor("#999999"));
				tv_title.setTextColor(Color.parseColor("#999999"));


			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void updateIsSelectAll(boolean isSelectAll)
	{
		if (systemAdapter != null)
		{
			systemAdapter.setSelectAll(isSelectAll);
		}

	}

	@Override
	public void updateNetWorkMessageStatusSuccess()
	{
		updateLocalSystemMessageStatus();
	}

	@Override
	public void updateLocaldMessageStatus()
	{
		updateLocalSystemMessageStatus();
	}

	/**
	 * On a new thread, sets readStatus 1 on the HN_MESSAGES rows for the current user's uid and
	 * msgType 0, then sends the my-message refresh local broadcast. userInfo must be non-null when
	 * the thread runs.
	 */
	public void updateLocalSystemMessageStatus()
	{
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				// dbTool is created on first use, from the background thread.
				if (dbTool == null)
				{
					dbTool = new DataBaseTool(activity);
				}
				dbTool.updateData("HN_MESSAGES", new String[] { "readStatus" }, new String[] { String.valueOf("1") },
						new String[] { "uid", "msgType" },
						new String[] { String.valueOf(MyApp.getInstance().userInfo.supplyUserId), "0" });
				Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
			}
		};
		new Thread(run).start();
	}

	@Override
	public void changeEditStatus(boolean isEdit)
	{
		if (systemAdapter != null)
		{
			systemAdapter.setEdit(isEdit);
			// Any change of edit mode also drops select-all.
			systemAdapter.setSelectAll(false);
		}

	}

	@Override
	public void finishLoadLocalData()
	{
		dismissMyDialog();
		if (systemAdapter == null)
		{
			// Sorting happens only when the adapter is first created; later calls only notify.
			sortArray(li_content);
			systemAdapter = new SystemMessageAdapter(activity, li_content, map_select);
			xlv_content.setAdapter(systemAdapter);
		} else
		{
			systemAdapter.notifyDataSetChanged();
		}
		updateNetWorkMessageStatus(null);
		if (li_content.size() <= 0)
		{
			mView.setVisibility(View.VISIBLE);
		} else
		{
			mView.setVisibility(View.GONE);
		}
        System.out.println("====系统消息====="+li_content);
		try {
			// Zeroes the stored system and all counters and broadcasts a refresh; failures are
			// only printed.
			Tool.insertIntegerToSharedPreferences(getActivity(), "system", 0);
			Tool.insertIntegerToSharedPreferences(getActivity(), "all", 0);
			Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
		}catch (Exception e){
			e.printStackTrace();
		}



		// A network load follows every local load, with the third flag false, unlike the
		// user-started loads.
		loadNetWorkData(0, false, false);
	}

	@Override
	public void finishLoadNetWorkData(BasicAllResponseInfo<BigInfo> responseInfo, boolean isLoadMore)
	{
		// Converts responseInfo.obj to BigInfo by serialising it to JSON and parsing it back.
		BigInfo bigInfo = (BigInfo) ResolveJsonHelper.getModel(ResolveJsonHelper.ObjectToJson(responseInfo.obj), BigInfo.class);


		// An empty or missing page only refreshes the adapter and calls finishLoadData().
		if (bigInfo != null && bigInfo.list != null && bigInfo.list.size() > 0)
		{
			// A page of 10 or more items enables pull-to-load-more and a shorter page disables it;
			// for example 10 items enables it and 9 disables it.
			if (bigInfo.list != null && bigInfo.list.size() >= 10)
			{
				xlv_content.setPullLoadEnable(true);
			} else
			{
				xlv_content.setPullLoadEnable(false);
			}

			//过滤消息 收藏订单 生成竞价
			List<MessageInfo> list = bigInfo.list;
			//查询数据库中已有的news
			List<News> allNews = DataSupport.findAll(News.class);
			System.out.println("allNews============"+allNews.toString());
			// Holds the string form of each stored News messageId, so incoming string ids can be
			// compared with contains.
			ArrayList<String> messageIdList = new ArrayList<>();

			// When News rows exist, a known id with status -1 is removed from the page and an
			// unknown id gets a new row with status 0. With no rows at all, every message in the
			// page is saved with status 0.
			if (allNews.size() != 0){
				//有收藏过订单或生成过竞价
				for (int j = 0;j<allNews.size();j++){
					News news = allNews.get(j);
					String messageId = news.getMessageId()+"";
					messageIdList.add(messageId);
				}

				for (Iterator<MessageInfo> it = list.iterator(); it.hasNext(); ) {

					MessageInfo result = it.next();

					if (messageIdList.contains(result.messageId)) {
						//从数据库的list中找到上面的MessId
						List<News> newsList = DataSupport.where("messageId = ?", result.messageId)
								.find(News.class);
						News news = newsList.get(0);
						System.out.println("getStatus1-------------"+newsList.toString());
						System.out.println("getStatus2-------------"+news.getStatus());
						//获取该news的状态
						if (news.getStatus() == -1) {
							//是删除状态的话从进件消息list中将其删除
							it.remove();
						}
					} else {
						News news = new News();
						// messageId must be numeric text here, since Integer.parseInt throws
						// NumberFormatException otherwise.
						news.setMessageId(Integer.parseInt(result.messageId));
						news.setStatus(0);
						news.save();
					}
				}
			}else {
				//没有收藏过 生成过竞价 过滤进件消息
				for (int i = 0;i< list.size();i++){
					MessageInfo messageInfo = list.get(i);
					News news = new News();
					news.setMessageId(Integer.parseInt(messageInfo.messageId));
					news.setStatus(0);
					news.save();
				}
			}


			// The filtered page is appended, so pages accumulate until onRefreshData clears
			// li_content.
			li_content.addAll(bigInfo.list);
			System.out.println("li_content-------------"+li_content.toString());


			if (systemAdapter == null)
			{
				systemAdapter = new SystemMessageAdapter(activity, li_content, map_select);
				xlv_content.setAdapter(systemAdapter);
			} else
			{
				systemAdapter.notifyDataSetChanged();
			}


			try {
				Tool.insertIntegerToSharedPreferences(getActivity(), "system", 0);
				Tool.insertIntegerToSharedPreferences(getActivity(), "all", 0);
				Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
			}catch (Exception e){
				e.printStackTrace();
			}


			// finishLoadData runs on both branches, after the adapter is updated.
			finishLoadData();
		} else
		{
			if (systemAdapter != null)
			{
				systemAdapter.notifyDataSetChanged();
			}
			finishLoadData();
		}

	}

	public void saveLastsupplyMessageIdAndUpdate()
	{
		// Does nothing when firstRequestLastsupplyMessageId is null or empty. Otherwise it stores
		// the id with type 0, broadcasts a refresh and re-sorts the list if the adapter exists.
		if (!TextUtils.isEmpty(firstRequestLastsupplyMessageId))
		{
			saveLastMssageId(firstRequestLastsupplyMessageId + "", 0);
			Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
			if (systemAdapter != null)
			{
				sortArray(li_content);
				systemAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onRefreshData()
	{
		// titleTextView is set only after onEditorMsgCallback has run; its label follows the edit
		// bar, Edit when hidden and Cancel when visible.
		if (titleTextView != null) {
			if (line_editBottom.getVisibility() == View.GONE) {
				titleTextView.setText("编辑");
				isEditor = false;
			}
			if (line_editBottom.getVisibility() == View.VISIBLE) {
				titleTextView.setText("取消");
			}
		}
		// The list is cleared and load-more disabled before the new request, so the adapter shows
		// an empty list until the response arrives.
		xlv_content.setPullLoadEnable(false);
		li_content.clear();
		if (systemAdapter != null)
		{
			systemAdapter.notifyDataSetChanged();
		}
		loadNetWorkData(0, false, true);
	}

	@Override
	public void onLoadMoreData()
	{
		isPullLoading = true;
		// The second argument true separates this from the refresh call, which passes false.
		loadNetWorkData(0, true, true);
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
	 * Toggles edit mode the same way as the title-button case in onClick, but also keeps the given
	 * title view. It sets isEditor to false when leaving edit mode and to true when entering, even
	 * if the list turns out empty.
	 */
	public void onEditorMsgCallback(TextView textView) {

		titleTextView = textView;
		if (line_editBottom.getVisibility() == View.VISIBLE) {
			isEditor = false;
			line_editBottom.setVisibility(View.GONE);
			titleView.setRightText(getString(R.string.my_message_edit));
			isSelectAll = false;
			img_checkStatus.setImageResource(R.drawable.not_checked);
			map_select.clear();
			if (systemAdapter != null) {
				systemAdapter.setEdit(false);
			}
		} else {
			isEditor = true;
			if (li_content != null && li_content.size() > 0) {
				line_editBottom.setVisibility(View.VISIBLE);
				titleView.setRightText(getString(R.string.my_message_save));
				if (systemAdapter != null) {
					systemAdapter.setEdit(true);
				}
			} else {
				if (isAdded()) {
					showMessage(getString(R.string.my_message_no_data));
				}
			}
		}
	}
}
