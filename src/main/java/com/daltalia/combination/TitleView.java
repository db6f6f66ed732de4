package com.daltalia.combination;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalia.constant.MyColors;
import com.daltalia.main.R;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ViewUtils;

import java.util.List;

public class TitleView extends RelativeLayout {

	private TextView titleText;
	private Button leftButton;
	private Button rightButton;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Initialize the user interface components.
	 */
	private void initView(Context context) {
		inflate(context, R.layout.title_layout, this);
		setBackgroundColor(MyColors.titleBg);
		titleText = ViewUtils.findViewById(this, R.id.title_text_tv);
		leftButton = ViewUtils.findViewById(this, R.id.title_left_btn);
		rightButton = ViewUtils.findViewById(this, R.id.title_right_btn);
	}
	
	
	/**
	 * Set right button text with a drawable on its left.
	 * @param text
	 * @param drawable
	 */
	public void setRightTexts(String text,Drawable drawable){
		rightButton.setText(text);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rightButton.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Set title text.
	 * @param text
	 */
	public void setTitleText(String text){
		titleText.setText(text);
	}
	
	/**
	 * Set left button text.
	 * @param text
	 */
	public void setLeftText(String text){
		leftButton.setText(text);
	}
	
	/**
	 * Set right button text.
	 * @param text
	 */
	public void setRightText(String text){
		rightButton.setText(text);
		rightButton.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Set the left button text size.
	 * @param sp
	 */
	public void setLeftTextSize(int sp) {
		leftButton.setTextSize(sp);
	}
	
	/**
	 * Set the right button text size.
	 * @param sp
	 */
	public void setRightTextSize(int sp) {
		rightButton.setTextSize(sp);
	}
	
	/**
	 * Set the left button visibility.
	 * @param visibility
	 */
	public void setLeftVisibility(int visibility){
		leftButton.setVisibility(visibility);
	}
	
	/**
	 * Set the right button visibility.
	 * @param visibility
	 */
	public void setRightVisibility(int visibility){
		rightButton.setVisibility(visibility);
	}
	
	/**
	 * Set the left button onClickListener() call the method.
	 * @param clickListener
	 */
	public void setLeftButtonListener(OnClickListener clickListener){
		leftButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Set the right button onClickListener() call the method.
	 * @param clickListener
	 */
	public void setRightButtonListener(OnClickListener clickListener){
		rightButton.setOnClickListener(clickListener);
	}
	

	/**
	 * Set the left button background and a small left margin.
	 * @param resId
	 */
	public void setLeftBackground(int resId){
		leftButton.setBackgroundResource(resId);
		RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lllp.setMargins(10, 0, 0, 0);
		leftButton.setLayoutParams(lllp);
	}

	/**
	 * Set the right button background.
	 * @param resId
	 */
	public void setRightBackground(int resId) {
		rightButton.setBackgroundResource(resId);
	}
	
	/**
	 * Set the right button text color.
	 * @param textColor
	 */
	public void setRightTextColor(int textColor){
		rightButton.setTextColor(textColor);
	}

	/**
	 * Get TitleView title text component object.
	 * @return
	 */
	public TextView getTitleText() {
		return titleText;
	}

	/**
	 * Get left button.
	 * @return
	 */
	public Button getLeftButton() {
		return leftButton;
	}

	/**
	 * Get right button.
	 * @return
	 */
	public Button getRightButton() {
		return rightButton;
	}
	
	public void setBackFinishOrPopBack(final boolean isFinish,final Activity fActivity) {
		setLeftButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isFinish){
					AppManager.getAppManager().finishActivity(fActivity);
				}
				else {
					if(fActivity instanceof FragmentActivity){
						((FragmentActivity)fActivity).getSupportFragmentManager().popBackStack();
					}
				}
			}
		});
	}

	public void setBackListenerByAuto(final Activity fActivity){
		setLeftButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					List<Fragment>li_fragment=((FragmentActivity)fActivity).getSupportFragmentManager().getFragments();
					if(li_fragment!=null){
						int mark_nullFragment=0;
						for (Fragment f:li_fragment) {
							if(f==null){
								mark_nullFragment++;
							}
						}
						if(li_fragment.size()-mark_nullFragment==1){
							AppManager.getAppManager().finishActivity(fActivity);
						}else{
							((FragmentActivity)fActivity).getSupportFragmentManager().popBackStack();
						}
					}else{
						AppManager.getAppManager().finishActivity(fActivity);
					}
					
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void backForAuto(Activity fActivity){
		try {
			 List<Fragment>li_fragment=((FragmentActivity)fActivity).getSupportFragmentManager().getFragments();
			 if(li_fragment!=null){
				 int mark_nullFragment=0;
				 for (Fragment f:li_fragment) {
					 if(f==null){
						 mark_nullFragment++;
					 }
				 }
				 if(li_fragment.size()-mark_nullFragment==1){

					 AppManager.getAppManager().finishActivity(fActivity);
				 }else{
					 ((FragmentActivity)fActivity).getSupportFragmentManager().popBackStack();
				 }
			 }else{
				 AppManager.getAppManager().finishActivity(fActivity);
			 }
		} catch (Exception e) {
		}
	}
}
