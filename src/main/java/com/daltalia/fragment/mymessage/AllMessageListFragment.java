/*
 * Shows the system message list. On load it clears JPush notifications, then after 300 ms empties
 * the list and requests network data. Each returned page is merged with a LitePal News table that
 * keeps one record per messageId: new messages get status 0, tapped ones status 1, and records
 * with status -1 drop their messages from the list. After each load the stored "system" and "all"
 * counters are reset and a refresh broadcast is sent. onEditorMsgCallback switches edit mode, in
 * which taps toggle row selection instead of opening or marking messages.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.mymessage.SystemMessageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.db.DBOpenHelper;
import com.daltalia.db.DataBaseTool;
import com.daltalia.db.News;
import com.daltalia.fragment.orderform.OrderFormDetailFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.MessageInfo;
import com.daltalia.receiver.MyJPushReceiver;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.ResolveJsonHelper;
import com.daltalia.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 
 * 描述 我的消息界面
 */
public class AllMessageListFragment extends BaseMyMessageListFragment {

	private TextView titleTextView;
	
	private final String mPageName = "系统消息";
	
	/**
	 * Tracks edit mode: set in onEditorMsgCallback, and cleared by onRefreshData when the edit bar
	 * is gone.
	 */
	public boolean isEditor = false;

	private SystemMessageAdapter systemAdapter;
	/**
	 * Outer listener for update events; while it is null, setUpdateCallback's forwarder drops
	 * them.
	 */
	private AllUpdateCallback allUpdateCallback;

	public AllMessageListFragment() {
		super();
	}

	@Override
	public void loadData(Bundle savedInstanceState, final View... view) {
		super.loadData(savedInstanceState, view);
		titleView.setTitleText(getString(R.string.my_message_system));
		// Forwards the base class update event to the outer callback, if one is registered.
		setUpdateCallback(new UpdateCallback() {
			
			@Override
			public void onUpdateCallback() {
				if (allUpdateCallback != null) {
					allUpdateCallback.onUpdateCallback();
				}
			}
		});
		
		// Tapping the failure view repeats the same request that allRunnable makes.
		mFailure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadNetWorkData(-1, false, true);
			}
		});
		
		// Clearing notifications may fail; the exception is only logged so loading still goes
		// ahead.
		try {
			MyJPushReceiver.stop();
			JPushInterface.clearAllNotifications(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The first load waits 300 ms; setUserVisibleHint cancels it if the fragment is hidden
		// before then.
		handler.postDelayed(allRunnable, 300);
		
	}
	
	/**
	 * Reloads only when MyApp holds userInfo. Existing items are cleared and the adapter notified
	 * first, because finishLoadNetWorkData appends the new page instead of replacing the list.
	 */
	Runnable allRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (MyApp.getInstance().userInfo != null) {
				
				if(li_content!=null&&li_content.size()!=0){
					li_content.clear();
					if (systemAdapter != null) {
						systemAdapter.notifyDataSetChanged();
					}
				}
				loadNetWorkData(-1, false, true);
			}
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only hiding cancels the pending delayed load; becoming visible does not schedule a new
		// one.
		if (!isVisibleToUser) {
			try {
				handler.removeCallbacks(allRunnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
 	}

	@Override
	public void onMessageItemClick(final AdapterView<?> parent, final View view, int position, long id) {
		
		try {
			// Item positions are offset by one: position 3 selects li_content index 2.
			final int MARK = position - 1;
			// While the edit bar is visible a tap only toggles selection: map_select holds an
			// entry per selected index, and a second tap on the same row removes it.
			if (line_editBottom.getVisibility() == View.VISIBLE) {

				if (map_select.get(MARK) == null) {
					map_select.put(MARK, 1);
				} else {
					map_select.remove(Integer.valueOf(MARK));
				}
				systemAdapter.notifyDataSetChanged();
			} else {
				
				// Messages with titleType "1" open order details, but only when extrasParameter is
				// non-empty; otherwise the tap does nothing, not even marking the message read.
				if(li_content.get(MARK).titleType.equals("1")){
					MessageInfo messageInfo = li_content.get(MARK);
					if (!TextUtils.isEmpty(messageInfo.extrasParameter)) {
						Gson gson = new Gson();
						Type type = new TypeToken<ExtrasParameterInfo>() {}.getType();
						// extrasParameter is parsed as JSON into ExtrasParameterInfo to obtain
						// retailOrderId.
						ExtrasParameterInfo extrasParameterInfo = gson.fromJson(messageInfo.extrasParameter, type);

						String retailOrderId = extrasParameterInfo.retailOrderId;

						ContentValues values = new ContentValues();
						values.put("status", 1);
						// Setting status 1 on the matching News row keeps the message in later
						// merges, since only status -1 removes it.
						DataSupport.updateAll(News.class, values, "messageId = ?", messageInfo.messageId);

						TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
						TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
						TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
						// Greys the tapped row's texts at once so it looks read without an adapter
						// refresh.
						tv_content.setTextColor(Color.parseColor("#999999"));
						tv_time.setTextColor(Color.parseColor("#999999"));
						tv_title.setTextColor(Color.parseColor("#999999"));

						//订单详情
						OrderFormDetailFragment orderFormDetailFragment = new OrderFormDetailFragment();
						Bundle bundle = new Bundle();
						// The order id goes through MyTextUtils.getStringZero and is passed as
						// "oid", with type 1, to the detail fragment.
						bundle.putString("oid", MyTextUtils.getStringZero(retailOrderId));// 订单ID
						bundle.putInt("type", 1);
						orderFormDetailFragment.setArguments(bundle);
						switchContentAndAddToBackStack(orderFormDetailFragment);
					}

				}else {
					//将该消息的状态改为已读
					MessageInfo messageInfo = li_content.get(MARK);
					// Other message types are marked read the same way, without navigating
					// anywhere.
					ContentValues values = new ContentValues();
					values.put("status", 1);
					DataSupport.updateAll(News.class, values, "messageId = ?", messageInfo.messageId);

					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
					TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					tv_content.setTextColor(Color.parseColor("#999999"));
					tv_time.setTextColor(Color.parseColor("#999999"));
					tv_title.setTextColor(Color.parseColor("#999999"));
				}
			}
		} catch (Exception e) {
			// Any failure during the tap, such as a bad index or malformed JSON, is logged and the
			// tap is ignored.
			e.printStackTrace();
		}
	}

	@Override
	public void updateIsSelectAll(boolean isSelectAll) {
		if (systemAdapter != null) {
			systemAdapter.setSelectAll(isSelectAll);
		}
	}

	@Override
	public void updateNetWorkMessageStatusSuccess() {
		updateLocalSystemMessageStatus();
	}

	@Override
	public void updateLocaldMessageStatus() {
		updateLocalSystemMessageStatus();
	}

	
	/**
	 * On a new thread, marks as read every SQLite message row whose uid is the current
	 * supplyUserId and whose msgType is "0", then broadcasts the refresh action. It reads MyApp's
	 * userInfo, so a user must be set before this runs.
	 */
	public void updateLocalSystemMessageStatus(){
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				
				// The database tool is created on first use and kept in dbTool.
				if (dbTool == null) {
					dbTool = new DataBaseTool(activity);
				}
				
				dbTool.updateData(DBOpenHelper.HN_MESSAGES, new String[] { "readStatus" },
						new String[] { String.valueOf("1") }, new String[] { "uid", "msgType" }, new String[] {
								String.valueOf(MyApp.getInstance().userInfo.supplyUserId), "0" });
				Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh",activity);
			}
		};
		new Thread(run).start();
	}
	
	@Override
	public void changeEditStatus(boolean isEdit) {
		if (systemAdapter != null) {
			systemAdapter.setEdit(isEdit);
			// Switching edit mode also clears the adapter's select-all flag.
			systemAdapter.setSelectAll(false);
		}
	}

	@Override
	public void finishLoadLocalData() {
		// The first finish sorts the local items and builds the adapter over the shared li_content
		// and map_select, so later changes to those collections only need notifyDataSetChanged.
		if (systemAdapter == null) {
			sortArray(li_content);
			systemAdapter = new SystemMessageAdapter(activity, li_content, map_select);
			xlv_content.setAdapter(systemAdapter);
		} else {
			systemAdapter.notifyDataSetChanged();
		}
		
		try {
			// Resets the stored "system" and "all" counters to 0 and broadcasts the refresh
			// action; failures here are logged and do not stop the network loads below.
			Tool.insertIntegerToSharedPreferences(getActivity(),
					"system", 0);
			Tool.insertIntegerToSharedPreferences(getActivity(),
					"all", 0);
			Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh",
					activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// After local data is shown, two network requests follow, with first arguments 0 and 1.
		loadNetWorkData(0, false, true);
		loadNetWorkData(1, false, true);
	}

	@Override
	public void finishLoadNetWorkData(BasicAllResponseInfo<BigInfo> responseInfo, boolean isLoadMore) {
		// responseInfo.obj is converted to JSON and parsed back to get a BigInfo.
		BigInfo bigInfo = ResolveJsonHelper.getModel(ResolveJsonHelper.ObjectToJson(responseInfo.obj), BigInfo.class);
		if (bigInfo != null && bigInfo.list != null && bigInfo.list.size() > 0) {
			// A page of 10 or more items enables pull-to-load-more; a page of 7 disables it.
			if (bigInfo.list != null && bigInfo.list.size() >= 10) {
				xlv_content.setPullLoadEnable(true);
			} else {
				xlv_content.setPullLoadEnable(false);
			}
			
			/*本地数据库*/
			List<MessageInfo> list = bigInfo.list;
			// Reads every stored News record to collect the known message ids.
			List<News> allNews = DataSupport.findAll(News.class);
			System.out.println("allNews============"+allNews.toString());

			ArrayList<String> messageIdList = new ArrayList<>();

			// With no records yet, the else branch saves every message of the page with status 0.
			if (allNews.size()!=0){

				/*遍历保存到数据库中*/
				for(int j = 0;j<allNews.size();j++){
					News news = allNews.get(j);
					// Ids are stored as numbers but compared as strings, so record 42 matches
					// messageId "42".
					String messageId = "" + news.getMessageId();
					messageIdList.add(messageId);
				}

				Iterator<MessageInfo> it = list.iterator();
				while (it.hasNext()) {
					MessageInfo messageInfo = it.next();
					if (messageIdList.contains(messageInfo.messageId)){

						// A known message stays unless its record has status -1; then the iterator
						// removes it from this page, which avoids a
						// ConcurrentModificationException during the loop.
						News news = (News) DataSupport.where("messageId = ?",messageInfo.messageId).find(News.class).get(0);
						if (news.getStatus()==-1){
							it.remove();//删除对应位置的数据
						}
						continue;/*当已有该消息存在于数据库中时，跳出本次循环*/
					}

					News news = new News();
					// New messages get a record with status 0; Integer.parseInt throws
					// NumberFormatException if messageId is not numeric.
					news.setMessageId(Integer.parseInt(messageInfo.messageId));
					news.setStatus(0);
					news.save();

				}

			}else {
				for (int i = 0;i<list.size();i++){

					MessageInfo messageInfo = list.get(i);
					News news = new News();
					news.setMessageId(Integer.parseInt(messageInfo.messageId));
					news.setStatus(0);
					news.save();

				}


			}
			
			// The filtered page is appended, so reloads must clear li_content first, as
			// onRefreshData and allRunnable do.
			li_content.addAll(list);
			if (systemAdapter == null) {
				systemAdapter = new SystemMessageAdapter(activity, li_content, map_select);
				xlv_content.setAdapter(systemAdapter);
			} else {
				systemAdapter.notifyDataSetChanged();
			}
			
			// Same counter reset and broadcast as in finishLoadLocalData.
			try {
				Tool.insertIntegerToSharedPreferences(getActivity(),
						"system", 0);
				Tool.insertIntegerToSharedPreferences(getActivity(),
						"all", 0);
				Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh",
						activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// An empty or null response refreshes the adapter in the else branch and still ends the load.
			finishLoadData();
		} else {
			if (systemAdapter != null) {
				systemAdapter.notifyDataSetChanged();
			}
			finishLoadData();
		}
	}

	public void saveLastsupplyMessageIdAndUpdate() {
		// Does nothing while firstRequestLastsupplyMessageId is empty; otherwise saves it with 0
		// as the second argument, broadcasts a refresh and re-sorts the list.
		if (!TextUtils.isEmpty(firstRequestLastsupplyMessageId)) {
			saveLastMssageId("" + firstRequestLastsupplyMessageId, 0);
			Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh", activity);
			if (systemAdapter != null) {
				sortArray(li_content);
				systemAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefreshData() {
		if (titleTextView != null) {
			// The title text follows the edit bar: "编辑" when it is hidden, which also leaves edit
			// mode, and "取消" when it is visible.
			if (line_editBottom.getVisibility() == View.GONE) {
				titleTextView.setText("编辑");
				isEditor = false;
			} 
			if (line_editBottom.getVisibility() == View.VISIBLE) {
				titleTextView.setText("取消");
			}
		}

		// Load-more stays off until the reload returns a page of at least 10 items.
		xlv_content.setPullLoadEnable(false);
		li_content.clear();
		if (systemAdapter != null) {
			systemAdapter.notifyDataSetChanged();
		}
		loadNetWorkData(-1, false, true);

	}

	@Override
	public void onLoadMoreData() {
		// isPullLoading is set before the load-more request, which passes true as its second
		// argument; the result is appended to the existing items.
		isPullLoading = true;
		loadNetWorkData(-1, true, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends Umeng page timing under the name "系统消息"; onResume starts it.
		MobclickAgent.onPageEnd(mPageName);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	/**
	 * Toggles edit mode from the title view passed in, which is kept for onRefreshData. Leaving
	 * clears selections and the select-all state. Entering shows the edit bar only when there are
	 * items; otherwise a no-data message is shown if the fragment is attached, while isEditor
	 * still becomes true.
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
			}else {
				if (isAdded()) {
					showMessage(getString(R.string.my_message_no_data));
				}
			}
		}
	}
	
	/**
	 * Lets a host react when this list reports an update.
	 */
	public interface AllUpdateCallback {
		void onUpdateCallback();
	}
	
	public AllUpdateCallback getAllUpdateCallback() {
		return allUpdateCallback;
	}

	public void setAllUpdateCallback(AllUpdateCallback allUpdateCallback) {
		this.allUpdateCallback = allUpdateCallback;
	}
	
}
