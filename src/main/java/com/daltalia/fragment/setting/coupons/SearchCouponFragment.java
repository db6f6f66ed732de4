/*
 * Keeps a per-user history of coupon search terms in the local table HN_HISTORICAL_RECORD through
 * DataBaseTool. loadData creates the helper lazily and then reads the current user's rows into the
 * in-memory list infos. The search button stores the trimmed input only when no row matches it
 * yet, and the clear button hands the table name to the helper's delete. Every click handler uses
 * dbTool, so it depends on loadData having run first. The list is filled once per load and is not
 * refreshed after a save or a clear.
 */
package com.daltalia.fragment.setting.coupons;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalia.app.MyApp;
import com.daltalia.db.DataBaseTool;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.SearchCouponInfo;
import com.cynovio.utils.ToastUtil;

import java.util.ArrayList;

/**搜索优惠券
 */
public class SearchCouponFragment extends BaseTitleFragment implements View.OnClickListener{

	private Button title_left_btn;
	private TextView title_right_btn;
	private EditText tv_content;//查询内容（输入框）
	private TextView tv_remove;
	private DataBaseTool dbTool;
	private ArrayList<SearchCouponInfo> infos = new ArrayList<SearchCouponInfo>();
	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_coupon, null);
	}
	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		initViews();
		initDatas();
	}
	private void initViews() {
		title_left_btn = (Button)findView(R.id.title_left_btn);
		title_right_btn = (TextView)findView(R.id.title_right_btn);
		tv_content = (EditText)findView(R.id.tv_content);
		tv_remove = (TextView)findView(R.id.tv_remove);
		title_left_btn.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		tv_remove.setOnClickListener(this);
		
	}
	private void initDatas() {
		// The existing helper is reused if loadData runs again on the same instance, so only one
		// DataBaseTool is created per fragment.
		if(dbTool == null){
			dbTool = new DataBaseTool(getActivity());
		}
		query();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn://返回
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.title_right_btn://搜索
			search();
			break;
		case R.id.tv_remove://清空搜索历史记录
			// Only the table is touched here; the in-memory infos list keeps the entries already
			// loaded until query runs again.
			dbTool.delete("HN_HISTORICAL_RECORD");
			break;
		}
		
	}
	/***搜索****/
	private void search(){
		String content = tv_content.getText().toString().trim();
		// The input is trimmed before this check, so whitespace-only input counts as empty and
		// only shows the toast.
		if(TextUtils.isEmpty(content)){
			ToastUtil.shortToast(getActivity(), "请输入搜索内容");
		}else{
			Cursor cursor = dbTool.queryASingle("HN_HISTORICAL_RECORD", content);
			// A new row is written only when the lookup returns zero rows, so searching the same
			// text twice leaves one row, and its number stays "1".
			if(cursor.getCount() == 0){//数据库不存在，只存入
				save(content);
			}
			// The cursor is closed in both branches, whether or not a row was saved.
			cursor.close();
		}
	}
	/**存数据库**/
	private void save(String content){
		ContentValues values = new ContentValues();
		// Rows are keyed by the logged-in user's supplyUserId, which is the value query later
		// filters on.
		values.put("uid", MyApp.getInstance().userInfo.supplyUserId);
		values.put("number", "1");
		values.put("content", content);
		dbTool.save(values, "HN_HISTORICAL_RECORD");
	}
	/**查询历史记录**/
	private void query(){
		String uid = MyApp.getInstance().userInfo.supplyUserId;
		// The user id is placed inside double quotes in the SQL text, so only rows whose uid
		// equals that exact string are returned.
		String sql = "select * from HN_HISTORICAL_RECORD where uid = " + "\"" + uid + "\"";
		Cursor cursor = dbTool.querySQL(sql);
		// The rows are read only when the result has columns, and moveToNext walks each row once
		// from before the first row.
		if(cursor.getColumnCount() > 0){
			while(cursor.moveToNext()){
				SearchCouponInfo info = new SearchCouponInfo();
				info.content = cursor.getString(cursor.getColumnIndex("content"));
				info.number = cursor.getString(cursor.getColumnIndex("number"));
				infos.add(info);
			}
		}
		cursor.close();
		System.out.println("===="+"infos===="+infos);
	}

}
