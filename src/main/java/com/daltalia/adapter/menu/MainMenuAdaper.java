/*
 * Supplies the rows of a menu grid or list, each showing an icon, a name, an introduction and a
 * red badge that is shown or hidden per item. Rows are recycled: a ViewHolder is stored in each
 * view's tag, so child views are looked up only once. Until the last position has been bound,
 * every bound row slides into place from a randomly chosen edge, using one of four shared 700 ms
 * translate animations. After that, animation stays off for the rest of the adapter's life.
 */
package com.daltalia.adapter.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.main.R;
import com.daltalia.model.MainMenuInfo;
import com.daltalia.myview.RedPointView;

import java.util.List;
import java.util.Random;

public class MainMenuAdaper extends BaseAdapter{

	private Context mContext =null;
	private List<MainMenuInfo> li_menu = null;
	private TranslateAnimation taLeft;  
	private TranslateAnimation taRight; 
	private TranslateAnimation taTop;  
	private TranslateAnimation taBlow;  
	/**
	 * Starts true in the constructor and turns false once the last position is bound. Nothing
	 * resets it, so rebinding after updateList does not replay the slide-in.
	 */
	private boolean isNeedAnimation;
	
	public MainMenuAdaper(Context mContext,List<MainMenuInfo> li_menu) {
		super();
		this.mContext = mContext;
		this.li_menu = li_menu;
		isNeedAnimation = true;
		InitAnima();
	}

	private void InitAnima() {
		// Each animation ends at offset 0, its laid-out place. This one starts one parent width to
		// the right. The next three start one parent width to the left, one parent height below
		// and one parent height above.
		taLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,1f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f); 
		taRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f); 
		taTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,1f,Animation.RELATIVE_TO_PARENT,0f); 
		taBlow = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,-1f,Animation.RELATIVE_TO_PARENT,0f); 
		taLeft.setDuration(700);  
		taRight.setDuration(700);  
		taTop.setDuration(700);  
		taBlow.setDuration(700);  
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView, which do not check for null, are
		// never asked for a position.
		return li_menu==null?0:li_menu.size();
	}

	@Override
	public Object getItem(int position) {
		return li_menu.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateList(List<MainMenuInfo> li_menu){
		this.li_menu = li_menu;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		MainMenuInfo mf = li_menu.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_main_menu_layout, null);
			vh = new ViewHolder();
			vh.img_MenuIcon = (ImageView) convertView.findViewById(R.id.img_menuIcon);  
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.badgeView = (RedPointView) convertView.findViewById(R.id.pointView);
			vh.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder)convertView.getTag();
		}

		// Both branches set the visibility because a recycled row keeps the badge state of the
		// item it last showed.
		if(mf.isShowRedPoint){
			vh.badgeView.setVisibility(View.VISIBLE);
		}else{
			vh.badgeView.setVisibility(View.GONE);
		}
		vh.tv_introduction.setText(mf.introduction);
		vh.img_MenuIcon.setImageResource(mf.icon);
		vh.tv_name.setText(mf.name);
		
		if(isNeedAnimation){
			Random rand = new Random();
			// nextInt(4) yields 0 to 3, so exactly one of the four cases runs on every animated
			// bind.
			int rnum = rand.nextInt(4);
	 		switch(rnum){
				case 0:
		 			convertView.startAnimation(taLeft);
					break;
				case 1:
		 			convertView.startAnimation(taRight);
					break;
				case 2:
		 			convertView.startAnimation(taTop);
					break;
				case 3:
		 			convertView.startAnimation(taBlow);
					break;
			}			
		}
 		
 		// With 8 items this fires at position 7; any row bound after that point appears without
 		// animation.
 		if(position==li_menu.size()-1){
 			isNeedAnimation = false;
 		}
 	   	return convertView;
	}
	
	class ViewHolder {
 		public ImageView img_MenuIcon;  
 		public TextView tv_name;    
 		public RedPointView badgeView;
 		public TextView tv_introduction;
	}

}
