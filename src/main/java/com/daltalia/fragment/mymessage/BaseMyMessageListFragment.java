/*
 * Drives a message-list screen that merges messages from a local SQLite table with pages fetched
 * from the server, and lets the user multi-select and delete entries. Subclasses supply rendering
 * and state hooks such as finishLoadLocalData, finishLoadNetWorkData, changeEditStatus and
 * updateIsSelectAll, while this base class owns the shared list li_content and the selection map.
 * Local loads fill li_content and post message 1 to mHandler, which calls the two finish hooks.
 * Network loads hand the parsed page to the subclass, which can pass new items to saveMessage to
 * dedupe, persist, merge and sort them.
 */
package com.daltalia.fragment.mymessage;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.mymessage.SystemMessageAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.db.DataBaseTool;
import com.daltalia.db.News;
import com.daltalia.fragment.other.BaseXListViewFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.MessageInfo;
import com.daltalia.model.MessageTableInfo;
import com.daltalia.model.UserInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.litepal.crud.DataSupport;

public abstract class BaseMyMessageListFragment extends BaseXListViewFragment implements View.OnClickListener {

	public TitleView titleView;
	public LinearLayout line_editBottom;
	public ImageView img_checkStatus;
	public TextView tv_checkStatus;
	public Button btn_delete;

	public boolean isSelectAll;
	/**
	 * Selection set keyed by position in li_content, with 1 as the marker value; deleteData reads
	 * these keys as list indexes, so they must stay in range whenever li_content shrinks.
	 */
	public Map<Integer, Integer> map_select = new HashMap<Integer, Integer>();

	/**
	 * Shared backing list for the adapter; it is cleared on a fresh network load or a non-empty
	 * local read, and appended to by saveMessage.
	 */
	public List<MessageInfo> li_content;

	public View mView;
	public View mFailure;

	public DataBaseTool dbTool;

	/**
	 * Read from the fragment arguments in loadData; it defaults to 0 when no arguments are given.
	 */
	public int notReadCount;

	public String saveLastsupplyMessageId;

	public String firstRequestLastsupplyMessageId;

	private TextView load_prompt;
	private ImageView load_image;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_message_list_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... mRootView) {

		// 设置自定头部
		titleView = (TitleView) this.findView(R.id.titleView);

		titleView.setTitleText(getString(R.string.my_message));
		titleView.setRightText(getString(R.string.my_message_edit));
		titleView.setRightTextColor(Color.WHITE);
		titleView.setRightButtonListener(this);

		titleView.setBackFinishOrPopBack(false, activity);

		// my_message_edit
		titleView.setRightText("编辑");

		li_content = new ArrayList<MessageInfo>();

		// getArguments() is null when the fragment was created without a Bundle, so it is checked
		// before reading the count.
		if (this.getArguments() != null) {
			notReadCount = this.getArguments().getInt("notReadCount");
		} else {
			notReadCount = 0;
		}

		// 编辑栏

		line_editBottom = (LinearLayout) this.findView(R.id.line_editBottom);

		img_checkStatus = (ImageView) this.findView(R.id.img_checkStatus);
		img_checkStatus.setOnClickListener(this);

		tv_checkStatus = (TextView) this.findView(R.id.tv_checkStatus);
		tv_checkStatus.setOnClickListener(this);

		btn_delete = (Button) this.findView(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

		xlv_content.setOnItemClickListener(itemClick);

		mView = this.findView(R.id.prompt);
		mFailure = this.findView(R.id.failure);
		load_prompt = (TextView) mView.findViewById(R.id.load_prompt);
		load_image = (ImageView) mView.findViewById(R.id.load_image);
		load_image.setImageDrawable(getActivity().getResources().getDrawable(
				R.drawable.icon_news));
		load_prompt.setText(getString(R.string.request_no_message));
	}

	/**
	 * Forwards list taps to the subclass hook, which decides what an item click does.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			onMessageItemClick(parent, view, position, id);
		}
	};

	@Override
	public void onClick(View v) {
		// The check icon and its label both toggle select-all, so either one acts as a single
		// control.
		switch (v.getId()) {
		case R.id.img_checkStatus:
			updateIsSelectAll();
			break;
		case R.id.tv_checkStatus:
			updateIsSelectAll();
			break;
		case R.id.btn_delete:

			System.out.println("====需要删除的消息========" + map_select);

			// With nothing selected, a toast is shown instead of the dialog; otherwise deleteData
			// runs only from the positive button, and cancel does nothing.
			if (map_select.size() == 0) {
				// 提示错误
				ToastUtil.shortToast(getActivity(), "请选择需要删除的消息");
			} else {

				Tool.alertDialogShowAndListener(activity, "温馨提示", "是否确认删除?",
						"确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								deleteData();
							}
						}, "取消", null);

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Flips isSelectAll. When it is now on, every index 0..size-1 is marked (for example, 3 items
	 * give keys 0, 1, 2). When it is off, the map is emptied. Either way the subclass is told so
	 * it can redraw the checkboxes.
	 */
	public void updateIsSelectAll() {

		isSelectAll = !isSelectAll;

		if (this.isSelectAll) {
			img_checkStatus.setImageResource(R.drawable.checked_on);

			if (this.li_content != null && this.li_content.size() > 0) {
				for (int i = 0; i < li_content.size(); i++) {
					map_select.put(i, 1);
				}
			}
		} else {
			img_checkStatus.setImageResource(R.drawable.not_checked);
			map_select.clear();
		}

		this.updateIsSelectAll(isSelectAll);
	}

	public abstract void updateIsSelectAll(boolean isSelectAll);

	/**
	 * 删除数据
	 */
	public void deleteData() {
		// Each selected position is turned into a row update: News rows with a matching messageId
		// get status -1 through LitePal's updateAll, so the rows are flagged rather than removed.
		Set<Integer> set = map_select.keySet();
		Iterator<Integer> iterator = set.iterator();
		while (iterator.hasNext()) {
			int tempKey = iterator.next();

			System.out.println("li_content=====" + li_content.get(tempKey).messageId);

			// 更新主键关联的字段
			ContentValues values = new ContentValues();
			values.put("status", -1);
			DataSupport.updateAll(News.class, values,
					"messageId = ?", li_content.get(tempKey).messageId);
		}

		// Selection state is reset before the edit bar is toggled so that a later select-all
		// starts from an empty map.
		isSelectAll = false;
		img_checkStatus.setImageResource(R.drawable.not_checked);
		map_select.clear();

		// A visible edit bar is hidden, and the title goes back to "edit". Otherwise the bar is
		// shown only if items remain; if none remain, a no-data message is shown instead.
		if (this.line_editBottom.getVisibility() == View.VISIBLE) {
			this.line_editBottom.setVisibility(View.GONE);
			titleView.setRightText(getString(R.string.my_message_edit));

			this.changeEditStatus(false);
		} else {

			if (this.li_content != null && this.li_content.size() > 0) {
				this.line_editBottom.setVisibility(View.VISIBLE);
				titleView.setRightText(getString(R.string.my_message_save));
				this.changeEditStatus(true);
			} else {
				this.showMessage(getString(R.string.my_message_no_data));
			}
		}

		this.onRefreshData();
		showMessage("删除成功");
	}

	// 更新本地数据库
	public abstract void updateLocaldMessageStatus();

	public abstract void changeEditStatus(boolean isEdit);

	String supplyMessageIds = "";

	/**
	 * 更新消息状态；没有传入消息Id时更新本地状态并发送刷新广播
	 * 
	 * @param supplyMessageId
	 */

	public void updateNetWorkMessageStatus(String supplyMessageId) {
		// An empty or missing list returns at once, so no broadcast is sent when there is nothing
		// to mark.
		if (li_content == null || li_content.size() == 0) {
			return;
		}

		String supplyMessageIds = "";
		String netWorksupplyMessageId = "";

		if (TextUtils.isEmpty(supplyMessageId)) {
			for (int i = 0; i < li_content.size(); i++) {
				if (i == li_content.size() - 1) {
					supplyMessageIds = supplyMessageIds
							+ li_content.get(i).messageId;
				} else {
					supplyMessageIds = supplyMessageIds
							+ li_content.get(i).messageId;
					supplyMessageIds = supplyMessageIds + ",";

				}
			}
		} else {
			netWorksupplyMessageId = netWorksupplyMessageId + supplyMessageId;
		}

		if (TextUtils.isEmpty(netWorksupplyMessageId)) {
			updateLocaldMessageStatus();
			Tool.sendLocalBroadcast("com.daltalia.action_myMessageRefresh",
					activity);
		}

	}

	/**
	 * Page number of the request in flight; it is copied into currentPage only when the server
	 * reports success.
	 */
	int page = 0;

	public abstract void onMessageItemClick(AdapterView<?> parent, View view,
			int position, long id);

	/*********************************************************** 加载本地数据 *************************************************************/

	/**
	 * 1:系统通知 0:订货消息 2:所有消息
	 * 
	 * 按照type读取本地数据
	 */
	public void loadLocalData(final int type) {

		showLoadingDialog();
		if (dbTool == null) {
			dbTool = new DataBaseTool(activity);
		}

		System.out.println("====supplyUserId===" + MyApp.getInstance().userInfo.supplyUserId);

		List<MessageTableInfo> li_saveInfo = null;

		if (type == 0) {
			li_saveInfo = dbTool.selectDataArray(
					"HN_MESSAGES", new String[] { "uid",
					"msgType" }, new String[] {
					String.valueOf(MyApp.getInstance().userInfo.supplyUserId), "0" },
					MessageTableInfo.class, "createTime");
		} else if (type == 1) {
			li_saveInfo = dbTool.selectDataArray(
					"HN_MESSAGES", new String[] { "uid",
					"msgType" }, new String[] {
					String.valueOf(MyApp.getInstance().userInfo.supplyUserId), "1" },
					MessageTableInfo.class, "createTime");
		} else if (type == 2) {
			li_saveInfo = dbTool.selectDataArray(
					"HN_MESSAGES", new String[] { "uid" },
					new String[] { String.valueOf(MyApp.getInstance().userInfo.supplyUserId) },
					MessageTableInfo.class, "createTime");
		}

		System.out.println("li_content=============" + li_content.toString());
		System.out.println("li_saveInfo=============" + li_saveInfo.toString());

		// li_content is replaced only when rows were found, so an empty result keeps whatever the
		// list already held.
		if (li_saveInfo != null && li_saveInfo.size() > 0) {

			System.out.println("li_saveInfo=============" + li_saveInfo.toString());

			li_content.clear();

			for (MessageTableInfo info : li_saveInfo) {
				MessageInfo mInfo = new MessageInfo();
				mInfo.messageId = info.msgid;
				mInfo.createdTime = info.createTime;
				mInfo.content = info.content;
				mInfo.title = info.title;
				mInfo.titleType = info.msgType;
				if (type == 0) {
					mInfo.remark = info.orderFormId;
				} else {
					mInfo.remark = info.orderFormId;
				}

				li_content.add(mInfo);
			}

		}

		// The UI refresh is posted through mHandler rather than called directly, so updateFrame
		// runs from the handler's message queue.
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Built with the no-arg Handler constructor, so it is bound to the looper of the thread that
	 * creates the fragment. Only what == 1 is handled.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateFrame();
				break;
			default:
				break;
			}
		}

	};

	public void updateFrame() {
		finishLoadLocalData();
		finishLoadData();
	}

	/**
	 * Gson target for the data payload of a paged message response: the page's messages plus total
	 * record and page counts.
	 */
	class BigInfo {

		public int totleRecords;
		public List<MessageInfo> list;
		public int totlePages;

		@Override
		public String toString() {
			return "BigInfo [list=" + list + ", totleRecords=" + totleRecords
					+ "]";
		}

	}

	class ExtrasParameterInfo {

		public String createdTime;
		public int message;
		public String retailOrderId;

		@Override
		public String toString() {
			return "extrasParameter [createdTime=" + createdTime + ", message="
					+ message + ", retailOrderId=" + retailOrderId + "]";
		}
	}

	/** 读完本地数据更新了 */
	public abstract void finishLoadLocalData();

	/** 从服务器取完数据后更新UI */
	public abstract void finishLoadNetWorkData(
			BasicAllResponseInfo<BigInfo> data, boolean isLoadMore);

	/** 从服务器更新消息已读删除 取完数据后更新UI */
	public abstract void updateNetWorkMessageStatusSuccess();

	/**
	 * 从服务器加载数据
	 * 
	 * type:1:系统通知 0:订货消息 2:所有消息 isLoadMore: 是否是加载更多 isLoading: 是否是首次加载
	 */
	public void loadNetWorkData(final int type, final boolean isLoadMore,
			boolean isLoading) {

		// 增加判断，如果没有supplyUserId就不能下载数据

		final UserInfo userInfo = MyApp.getInstance().userInfo;

		if (userInfo == null || userInfo.supplyUserId == null) {
			return;
		}

		if (isLoading) {
			this.showLoadingDialog();
		}

		if (isLoading) {

			// For load-more, the next page is currentPage + 1 (currentPage 2 requests page 3). A
			// fresh load resets to page 0 and clears li_content first.
			if (isLoadMore) {
				page = currentPage + 1;
			} else {
				currentPage = 0;
				li_content.clear();
				page = currentPage;
			}

			AjaxParams params = new AjaxParams();
			params.put("titleType", type + "");
			params.put("page", page + "");

			String url = "https://api.example/user/msgList.do";

			final FinalHttp fh = new FinalHttp();

			// The session token is sent as a Bearer Authorization header; trim() drops stray
			// whitespace around the stored token.
			fh.addHeader("Authorization",
					"Bearer " + MyApp.getInstance().token.trim());

			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(final Throwable t, final int errorNo,
						final String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					try {

						// isAdded() guards getString, which needs the fragment to be attached to
						// its activity.
						if (isAdded()) {
							showMessage(getString(R.string.request_failure));
						}

						// The failure view replaces the list only when nothing is loaded; with
						// existing items both overlays are hidden so the old list stays visible.
						if (li_content.size() <= 0) {

							mFailure.setVisibility(View.VISIBLE);
							mView.setVisibility(View.GONE);

						} else {
							mFailure.setVisibility(View.GONE);
							mView.setVisibility(View.GONE);
						}

						dismissMyDialog();
					} catch (Exception e) {

						e.printStackTrace();
					}

				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						System.out.println("========获取消息==========" + t.toString());

						Gson gson = new Gson();
						// An anonymous TypeToken keeps the generic BigInfo parameter, so Gson can
						// build the nested list type.
						Type typeMy = new TypeToken<BasicAllResponseInfo<BigInfo>>() {
						}.getType();
						BasicAllResponseInfo<BigInfo> info = gson.fromJson(
								t.toString(), typeMy);

						if (info.success) {

							// currentPage advances only here, so a failed load-more retries the
							// same page on the next call.
							currentPage = page;

							finishLoadNetWorkData(info, isLoadMore);

						} else {
							AppErrorCodeUtils.errorCode(getActivity(),
									info.code, info.msg);
						}

						// After any response, the "no message" prompt shows if the list is still
						// empty; otherwise both overlays are hidden.
						if (li_content.size() <= 0) {

							mFailure.setVisibility(View.GONE);
							mView.setVisibility(View.VISIBLE);

						} else {

							mView.setVisibility(View.GONE);
							mFailure.setVisibility(View.GONE);
						}

					} catch (Exception e) {

						e.printStackTrace();
					} finally {
						dismissMyDialog();
					}

				}
			});

		}

	}

	/**
	 * 本地保存消息数据库
	 * 
	 * @param liInfo
	 */
	public void saveMessage(List<MessageInfo> liInfo, int type,
			SystemMessageAdapter adapter) {

		if (MyApp.getInstance().userInfo == null) {
			return;
		}

		if (liInfo == null || liInfo.size() == 0) {
			return;
		}

		try {

			if (dbTool == null) {
				dbTool = new DataBaseTool(MyApp.getInstance().getApplicationContext());

			}

			List<MessageTableInfo> insertInfo = new ArrayList<MessageTableInfo>();
			for (MessageInfo mInfo : liInfo) {

				MessageTableInfo info = new MessageTableInfo();

				String messageId = mInfo.messageId;

				// The uid is placed straight into the SQL text, and msgid is bound as a parameter.
				// Any count above zero marks a duplicate.
				int selectDataCountForSql = dbTool.selectDataCountForSql(
						"HN_MESSAGES",
						"select * from HN_MESSAGES where uid="
								+ MyApp.getInstance().userInfo.supplyUserId
								+ " and msgid=? ",
						new String[] { messageId });

				// 如果有了，就不在保存

				if (selectDataCountForSql > 0) {

					continue;
				}

				// On the all-messages screen (type 2), every new item is appended. The first one
				// also creates and attaches the adapter over li_content and map_select after
				// sorting.
				if (type == 2) {

					li_content.add(mInfo);

					if (adapter == null) {
						sortArray(li_content);
						adapter = new SystemMessageAdapter(activity,
								li_content, map_select);
						xlv_content.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}

				// 判断消息类型
				if ((Integer.parseInt(mInfo.titleType)) == (Integer
						.parseInt("0"))) {

					// 订单消息

					info.uid = MyApp.getInstance().userInfo.supplyUserId;
					info.content = mInfo.content;
					info.title = mInfo.title;
					info.createTime = mInfo.createdTime;
					info.msgid = mInfo.messageId;
					info.msgType = "0";
					info.extrasParameter = mInfo.extrasParameter;

					if (String.valueOf(type).equals("0")) {

						if (!checkIsExist(mInfo)) {
							li_content.add(mInfo);
						}
					}

				} else if ((Integer.parseInt(mInfo.titleType)) == (Integer
						.parseInt("1"))) {

					// 系统消息

					info.uid = MyApp.getInstance().userInfo.supplyUserId;
					info.content = mInfo.content;
					info.title = mInfo.title;
					info.createTime = mInfo.createdTime;
					info.msgid = mInfo.messageId;
					info.msgType = "1";
					info.extrasParameter = mInfo.extrasParameter;
					info.orderFormId = mInfo.remark;

					if (String.valueOf(type).equals("1")) {

						if (!checkIsExist(mInfo)) {
							li_content.add(mInfo);
						}
					}

				}

				// An item whose titleType is neither 0 nor 1 still adds a MessageTableInfo here,
				// with its fields left unset.
				insertInfo.add(info);

			}

			// 本地保存数据库
			dbTool.insertOrUpdateArray("HN_MESSAGES",
					insertInfo, new String[] { "supplyUserId", "messageId" });

			// 排序
			sortArray(li_content);

			if (updateCallback != null) {
				updateCallback.onUpdateCallback();
			}

			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Linear scan matching on messageId; it returns false for an empty list and stops at the first
	 * match.
	 */
	private boolean checkIsExist(MessageInfo info) {

		boolean isExist = false;

		if (li_content == null || li_content.size() == 0) {
			return isExist;
		}

		for (MessageInfo mInfo : li_content) {
			if (mInfo.messageId.equals(info.messageId)) {
				isExist = true;
				break;
			}

		}

		return isExist;

	}

	/**
	 * Sorts newest first using "yyyy-MM-dd HH:mm:ss". A time that fails to parse is placed after
	 * every parsed time.
	 */
	public void sortArray(List<MessageInfo> list) {

		if (list == null || list.size() == 0) {
			return;
		}

		// 需要对list进行排序
		Collections.sort(list, new Comparator<MessageInfo>() {

			@Override
			public int compare(MessageInfo lhs, MessageInfo rhs) {
				// A new formatter is created on each comparison. If lhs parses and rhs fails, the
				// result is -1, so lhs comes first. If lhs fails and rhs parses, the default 1
				// puts lhs after. If both fail, they compare equal.
				int ret = 1;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date1 = null;
				Date date2 = null;
				try {
					date1 = sdf.parse(lhs.createdTime);
				} catch (Exception e) {
				}
				try {
					date2 = sdf.parse(rhs.createdTime);
				} catch (Exception e) {
				}
				if (date1 != null && date2 != null) {
					// The arguments are reversed (date2 against date1), so later times sort first.
					ret = date2.compareTo(date1);
				} else if (date1 != null) {
					ret = -1;
				} else if (date2 == null) {
					ret = 0;
				}
				return ret;
			}
		});
	}

	/**
	 * The id is stored in shared configuration under the user id plus a suffix:
	 * "sp_get_systemMsgid" for type 0 and "sp_get_orderMsgid" for any other type. The user must be
	 * logged in, since userInfo is read without a check.
	 */
	public void saveLastMssageId(String lastSupplyMessageId, int type) {

		if (type == 0) {
			ConfigUtils.putString(MyApp.getInstance().getApplicationContext(),
					MyApp.getInstance().userInfo.supplyUserId
							+ "sp_get_systemMsgid", lastSupplyMessageId);

		} else {
			ConfigUtils.putString(MyApp.getInstance().getApplicationContext(),
					MyApp.getInstance().userInfo.supplyUserId
							+ "sp_get_orderMsgid", lastSupplyMessageId);

		}
	}

	private UpdateCallback updateCallback;

	/**
	 * Hook called from saveMessage after new items are merged and sorted, and before the adapter
	 * is refreshed.
	 */
	public interface UpdateCallback {

		public void onUpdateCallback();

	}

	public UpdateCallback getUpdateCallback() {
		return updateCallback;
	}

	public void setUpdateCallback(UpdateCallback updateCallback) {
		this.updateCallback = updateCallback;
	}
}
