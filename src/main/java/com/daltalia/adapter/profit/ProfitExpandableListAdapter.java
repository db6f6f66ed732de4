/*
 * Shows earnings in an expandable list whose groups come from the public father list, with each
 * group's children being its per-store retail entries. When a group's date contains a yyyy-mm-dd
 * date, the group shows that date and its total to two decimals. Any other group acts as a month
 * header: it shows the year and month of the group before it and an arrow chosen by isSpread. Row
 * views come from the shared ViewHolder.getHolder helper, keyed by layout.
 */
package com.daltalia.adapter.profit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.daltalia.main.R;
import com.daltalia.model.EarningOfDays;
import com.daltalia.utils.DateUtil;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.UiUtils;
import com.cynovio.adapter.ViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfitExpandableListAdapter extends BaseExpandableListAdapter{
	/**
	 * 父View
	 */
	public List<EarningOfDays> father;
	private Context mContext;
	
	public ProfitExpandableListAdapter(Context mContext,List<EarningOfDays> faList){
		
		this.father = faList;
		this.mContext = mContext;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return father.get(groupPosition).classifyOfRetail.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The holder is fetched before the emptiness check, so a view is returned even when there
		// is no data.
		ViewHolder holder = ViewHolder.getHolder(mContext, convertView, parent, R.layout.item_elv_profit_child_layout);
		
		if(father == null || father.size() == 0){
			return holder.getContentView();
		}
		EarningOfDays.ClassifyOfRetail classifyOfRetail = father.get(groupPosition).classifyOfRetail.get(childPosition);
		
		double offerEarningOfRetail = classifyOfRetail.offerEarningOfRetail;
		// The double is turned into a string by concatenation, and UiUtils.setTwoDouble then
		// formats it to two decimals.
		String offerEarningOfRetailDouble = UiUtils.setTwoDouble(""+offerEarningOfRetail);

		holder.setText(R.id.tv_name, MyTextUtils.getString(classifyOfRetail.retailStoreName))
		      .setText(R.id.tv_howMuch, offerEarningOfRetailDouble);
		
		return holder.getContentView();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// A groupPosition equal to father.size() gets zero children instead of reading past the
		// end; any other position returns that day's store count.
		return groupPosition == father.size() ?0:father.get(groupPosition).classifyOfRetail.size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return father.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return father.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		ViewHolder holder = ViewHolder.getHolder(mContext, convertView, parent, R.layout.item_elv_profit_group_layout);	
		
		if(father == null || father.size() == 0){
			return holder.getContentView();
		}
		
		EarningOfDays info = father.get(groupPosition);
		
		if(info!=null){
			// find() searches anywhere in the text, so a date with extra characters around it
			// still counts. info.date must not be null, because matcher() does not accept null.
			Pattern pattern = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
			Matcher matcher = pattern.matcher(info.date);
			if(matcher.find()){
				//正规的日期格式 2015-02-02
				String earning = info.earning;
				String earningTwoDouble = UiUtils.setTwoDouble(earning);
				holder.setText(R.id.tv_time, MyTextUtils.getString(info.date))
				.setText(R.id.tv_summoney, earningTwoDouble);
				
				// Every visibility is set in both branches because a recycled view may previously
				// have shown the other kind of row.
				holder.setVisibility(R.id.tv_summoney, View.VISIBLE)
				.setVisibility(R.id.tv_text, View.VISIBLE)
				.setVisibility(R.id.iv_arrow, View.GONE);
			}else{
				//其他奇怪的文字
				if(groupPosition != 0){
					// The header title depends on list order: it is taken from the group just
					// before it, and a header at position 0 gets empty text.
					EarningOfDays earningOfDays = father.get(groupPosition-1);
					String yearAndMonth = DateUtil.yearAndMonth(earningOfDays.date);
					holder.setText(R.id.tv_time, yearAndMonth);
				}else{
					holder.setText(R.id.tv_time, "");
				}
				holder.setVisibility(R.id.tv_summoney, View.GONE)
				.setVisibility(R.id.tv_text, View.GONE)
				.setVisibility(R.id.iv_arrow, View.VISIBLE);
				
				// true shows the downward arrow, false the rightward one.
				if(info.isSpread){
					holder.setImageResource(R.id.iv_arrow, R.drawable.arrow_down_hui);
				}else{
					holder.setImageResource(R.id.iv_arrow, R.drawable.arrow_right_hui);
				}
			}
		}
		return holder.getContentView();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {	
		super.onGroupExpanded(groupPosition);
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive clicks.
		return true;
	}
	
	/**
	 * 父View的ViewHolder
	 */
	class GroupViewHolder{
		private TextView tv_time,
		                 tv_summoney;

	}
	
	/**
	 * 子View的ViewHolder
	 */
    class ChildViewHolder{
    	public TextView tv_name,
    	                tv_howMuch;
	}
}
