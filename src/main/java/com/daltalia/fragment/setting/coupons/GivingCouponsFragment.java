/*
 * Builds and submits a form that gives a coupon to one chosen recipient on behalf of the current
 * store. loadData binds the views, fills in defaults and asks CouponConfigUtils for the store's
 * remaining quota, which arrives in onSupplyQuotaSuccess. The recipient comes back from
 * GivingPeopleFragment through onPeopleCallback, while the type, condition and explanation choices
 * come from one shared action sheet whose meaning is set by isSelected. Submitting runs
 * givingCoupon twice: the first pass validates and asks for confirmation, then onSaveDataCallback
 * sets isGive and calls it again to post the form. Leaving by back key or title button first
 * checks for entered data and asks before discarding it.
 */
package com.daltalia.fragment.setting.coupons;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.GivingPeopleItemInfo;
import com.daltalia.model.SupplyQuotaInfo;
import com.daltalia.popwindow.ActionSheetPopWindow;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.CouponConfigUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.EditFilterUtils;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Implements the click listener for its own rows, the recipient picker callback, the confirmation
 * dialog callback and the config callback, so all four flows report back to this one instance.
 */
public class GivingCouponsFragment extends BaseTitleFragment implements
		View.OnClickListener, GivingPeopleFragment.onCallback, DialogManager.SaveDataCallback,
		CouponConfigUtils.onConfigSuccess {

	private Button title_left_btn;

	public TextView title_right_btn;

	private LinearLayout line_big;

	private LinearLayout effect_time, failure_time, people, coupon_type,
			conditions,instructions,how_much;

	private TextView tv_first, tv_people, tv_coupon_type, tv_conditions,
			tv_instructions, tv_effect_time, tv_failure_time, tv_how_much,tv_unit;
	
	private ImageView image_conditions;
	
	

	private EditText ed_name,ed_money,ed_how_much_money, ed_note;

	private TextView ed_number;

	private ActionSheetPopWindow pop_action;

	/**
	 * Which action-sheet list is open: 1 coupon type, 2 use condition, 3 giving explanation. It is
	 * set in onClick before the sheet is shown and read in actionSheetItemClick to decide how to
	 * apply the picked position.
	 */
	private int isSelected = 0;
	
	/**
	 * Loads the quota and the dictionary lists; the lists are read from static maps on
	 * CouponConfigUtils, so they are shared across instances.
	 */
	private CouponConfigUtils configUtils = new CouponConfigUtils();
	
	/** 供应商配额 */
	private String quota;

	/**
	 * Set only through the confirmation dialog. While false, givingCoupon stops at the dialog
	 * instead of posting, and a failed or rejected post resets it so the next submit asks again.
	 */
	private boolean isGive = false;
	
	/** 信息是否改变 */
	private boolean isEdit = false;

	/** 默认生效日期 */
	private String defaultEffectTime;

	/**
	 * Recipient chosen in GivingPeopleFragment; null until onPeopleCallback, and givingCoupon
	 * refuses to submit without it.
	 */
	private GivingPeopleItemInfo peopleItemInfo;
	
	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		// Inflated without a parent; the views are looked up later by findView in initViews.
		View view = inflater.inflate(R.layout.fragment_giving_coupons, null);
		return view;
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// initViews must run first because initDatas writes to the bound views.
		initViews();
		initDatas();

		// The loading dialog stays up until onSupplyQuotaSuccess dismisses it.
		showLoadingDialog();
		
		// Registered before the request so that the quota result reaches onSupplyQuotaSuccess.
		configUtils.setSuccess(this);
		configUtils.getSupplyQuota(getActivity());
		
		System.out.println("=====店铺ID======"+MyApp.getInstance().storeInfo.supplyStoreId);
		System.out.println("=====用户ID======"+MyApp.getInstance().userInfo.supplyUserId);
		
	}

	private void initDatas() {
		String [] date = Tool.getDateFormat("yyyy-MM-dd").split("-");
		String year = date[0];
		String month = date[1];
		String day = date[2];
		// Parsing to int drops leading zeros, so date parts 03 and 05 end up as "-3-5" in the
		// default. isEdit compares the start date against this exact string to tell a user change
		// from the default.
		int years = Integer.parseInt(year);
		int months = Integer.parseInt(month);
		int days = Integer.parseInt(day);
		
		
		defaultEffectTime = years + "-" +months + "-" +days;
		tv_effect_time.setText(defaultEffectTime);
		
		// Only digits are passed to the filter for both money fields.
		char[] chars = new char[] {'1','2','3','4','5','6','7','8','9','0'};
		
		EditFilterUtils.onFilterAddSubtract(ed_money, chars);	
		EditFilterUtils.onFilterAddSubtract(ed_how_much_money, chars);	
		
		
		// For the default type "2", the condition row stays visible but is not clickable, and its
		// arrow and the threshold row are hidden.
		conditions.setOnClickListener(null);
		image_conditions.setVisibility(View.GONE);
		how_much.setVisibility(View.GONE);
		conditions.setVisibility(View.VISIBLE);
		
		ed_name.setText("代金券");
		tv_coupon_type.setText("代金券");
		tv_conditions.setText("无条件使用");
		// The tag, not the text, carries the type code that givingCoupon reads: "1" needs a
		// threshold and "2" is unconditional.
		tv_coupon_type.setTag("2");
		
		ed_money.setText("");
		
		// Both flags are reset so the form starts unconfirmed and unedited.
		isGive = false;
		isEdit = false;
	}

	/**
	 * The conditions row listener set here is cleared again by initDatas for the default type.
	 */
	private void initViews() {

		title_left_btn = (Button) findView(R.id.title_left_btn);
		title_right_btn = (TextView) findView(R.id.title_right_btn);
		line_big = (LinearLayout) findView(R.id.line_big);
		tv_first = (TextView) findView(R.id.tv_first);
		effect_time = (LinearLayout) findView(R.id.effect_time);
		failure_time = (LinearLayout) findView(R.id.failure_time);
		people = (LinearLayout) findView(R.id.people);
		coupon_type = (LinearLayout) findView(R.id.coupon_type);
		conditions = (LinearLayout) findView(R.id.conditions);
		instructions = (LinearLayout) findView(R.id.instructions);
		how_much = (LinearLayout) findView(R.id.how_much);
		image_conditions = (ImageView) findView(R.id.image_conditions);
		tv_how_much = (TextView) findView(R.id.tv_how_much);
		ed_how_much_money = (EditText) findView(R.id.ed_how_much_money);
		tv_unit = (TextView) findView(R.id.tv_unit);
		tv_people = (TextView) findView(R.id.tv_people);
		tv_coupon_type = (TextView) findView(R.id.tv_coupon_type);
		ed_name = (EditText) findView(R.id.ed_name);
		tv_conditions = (TextView) findView(R.id.tv_conditions);
		ed_money = (EditText) findView(R.id.ed_money);
		ed_number = (TextView) findView(R.id.ed_number);
		tv_instructions = (TextView) findView(R.id.tv_instructions);
		ed_note = (EditText) findView(R.id.ed_note);
		tv_failure_time = (TextView) findView(R.id.tv_failure_time);
		tv_effect_time = (TextView) findView(R.id.tv_effect_time);

		effect_time.setOnClickListener(this);
		failure_time.setOnClickListener(this);
		people.setOnClickListener(this);
		coupon_type.setOnClickListener(this);
		conditions.setOnClickListener(this);
		instructions.setOnClickListener(this);
		title_right_btn.setOnClickListener(this);
		title_left_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View srcView) {
		switch (srcView.getId()) {
		case R.id.people: {
			// The picker is pushed on the back stack and reports back through onPeopleCallback on
			// this instance.
			GivingPeopleFragment fragment = new GivingPeopleFragment();
			fragment.setCallback(this);
			switchContentAndAddToBackStack(fragment);
		}
			break;
		case R.id.coupon_type: {
			// The lists load asynchronously. If this one is still empty, a reload starts and the
			// tap is dropped, so the user must tap again.
			if(CouponConfigUtils.typeMap.size()==0){
				ToastUtil.shortToast(getActivity(), "获取配置中,请稍后");
				configUtils.getLoadDictItem();
				return;
			}
			isSelected = 1;
			showOrDismissPopWindow(CouponConfigUtils.typeMap);
		}
			break;
		case R.id.conditions: {
			if(CouponConfigUtils.conditionMap.size()==0){
				ToastUtil.shortToast(getActivity(), "获取配置中,请稍后");
				configUtils.getLoadDictItem();
				return;
			}
			
			isSelected = 2;
			showOrDismissPopWindow(CouponConfigUtils.conditionMap);
		}
			break;
		case R.id.effect_time: {
			// The picker writes the chosen date straight into the text view, which givingCoupon
			// and isEdit later read.
			Tool.onYearMonthDayPicker(tv_effect_time, getActivity());
		}
			break;
		case R.id.failure_time: {
			Tool.onYearMonthDayPicker(tv_failure_time, getActivity());
		}
			break;
		case R.id.instructions: {
			if(CouponConfigUtils.sendExplainMap.size()==0){
				ToastUtil.shortToast(getActivity(), "获取配置中,请稍后");
				configUtils.getLoadDictItem();
				return;
			}
			
			isSelected = 3;
			
			showOrDismissPopWindow(CouponConfigUtils.sendExplainMap);
		}
			break;
		case R.id.title_right_btn: {

			givingCoupon();
		}
			break;
		case R.id.title_left_btn: {

			// isEdit only ever sets the flag to true, so once anything counts as edited, leaving
			// always asks first.
			isEdit();
			
			if(isEdit){
				DialogManager dialogManager = new  DialogManager();
				dialogManager.setSaveDataCallback(this);
				// The 1 passed here and the 2 passed in givingCoupon are the mess codes that
				// onSaveDataCallback branches on.
				DialogManager.isSaveGiveCoupons(getActivity(), 1);
			}else{
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
			break;

		}
	}

	/**
	 * One sheet is reused for all three lists. It is created on first use and refilled with the
	 * new map afterwards, then toggled on or off, anchored on line_big.
	 */
	private void showOrDismissPopWindow(Map<String, String> map) {
		if (pop_action == null) {

			pop_action = new ActionSheetPopWindow(getActivity(), map, -1, true);
			pop_action.setListener(itemPictureClick);
			pop_action.setButtonVisibility(false);
		} else {
			pop_action.updateListData(map, -1, true);
		}
		pop_action.showOrDismissPopupWindow(line_big);
	}

	/**
	 * The picked position is turned into a string key, such as 1 into "1", to look up the same map
	 * that was shown.
	 */
	ActionSheetPopWindow.ActionSheetItemClick itemPictureClick = new ActionSheetPopWindow.ActionSheetItemClick() {

		@Override
		public void onPopWindowDismiss(PopupWindow popWindow) {

		}

		@Override
		public void actionSheetItemClick(int position) {
			
			// Any pick counts as an edit, so leaving will ask for confirmation.
			isEdit = true;
			
			
			if (isSelected == 1) {
				
				 Map<String, String> map = CouponConfigUtils.typeMap;
				String name = map.get(position+"");
				ed_name.setText(name);
				
				// Type 1 enables the condition row and the threshold field. The condition defaults
				// to an amount in yuan, with tag "1" on all three condition views.
				if(position==1){
					conditions.setOnClickListener(GivingCouponsFragment.this);
					image_conditions.setVisibility(View.VISIBLE);
					how_much.setVisibility(View.VISIBLE);
					conditions.setVisibility(View.VISIBLE);
					tv_coupon_type.setText(name);
					tv_conditions.setText("不限条件");
					tv_coupon_type.setTag("1");
					tv_conditions.setText("满多少元使用");
					tv_how_much.setText("满多少元使用");
					tv_unit.setText("元");
					tv_conditions.setTag("1");
					tv_how_much.setTag("1");
					tv_unit.setTag("1");
				}
				
				// Type 2 returns to the unconditional layout that initDatas sets.
				if(position==2){
					conditions.setOnClickListener(null);
					image_conditions.setVisibility(View.GONE);
					how_much.setVisibility(View.GONE);
					conditions.setVisibility(View.VISIBLE);
					tv_conditions.setText("无条件使用");
					tv_coupon_type.setText(name);
					tv_coupon_type.setTag("2");
				}
				
				
				
			} else if (isSelected == 2) {

				// Condition 1 is an amount threshold and 2 is a piece-count threshold. The tag on
				// tv_conditions is sent as achieveType.
				if(position==1){
					tv_conditions.setText("满多少元使用");
					tv_how_much.setText("满多少元使用");
					tv_unit.setText("元");
					tv_conditions.setTag("1");
					tv_how_much.setTag("1");
					tv_unit.setTag("1");
				}
				
				if(position==2){
					tv_conditions.setText("满多少件使用");
					tv_how_much.setText("满多少件使用");
					tv_unit.setText("件");
					tv_conditions.setTag("2");
					tv_how_much.setTag("2");
					tv_unit.setTag("2");
				}
				
			} else if (isSelected == 3) {
				Map<String, String> map = CouponConfigUtils.sendExplainMap;
				String count = map.get(position+"");
				tv_instructions.setText(count);
				// The position string is stored as the tag and sent as sendExplain; the text is
				// only displayed.
				instructions.setTag(position+"");
			}
		}

	};
	
	

	/** 发放优惠券 */
	private void givingCoupon() {

		// The checks run in a fixed order and stop at the first failure with a toast: recipient,
		// name, type, then condition and threshold (type "1" only), money, dates, count,
		// explanation and finally quota.
		if (peopleItemInfo == null) {
			ToastUtil.shortToast(getActivity().getApplicationContext(), "请填写赠送对象");
			return;
		}
		
		String name = ed_name.getText().toString().toString();
		if(TextUtils.isEmpty(name)){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "请填写优惠券名称");
			return;
		}
		
		
		// getTag returns null if no type was ever set, and TextUtils.isEmpty treats null as empty.
		String type = (String) tv_coupon_type.getTag();
		if(TextUtils.isEmpty(type)){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "请选择优惠券类型");
			return;
		}
		
		String achieveType = "";  //条件标识
		String achieve = "";    //条件金额
		
		if(type.equals("1")){
			
			achieveType = (String) tv_conditions.getTag();	
			if(TextUtils.isEmpty(achieveType)){
				ToastUtil.shortToast(getActivity().getApplicationContext(), "请选择使用条件");
				return;
			}
			
			
			achieve =  ed_how_much_money.getText().toString().trim();
			if(TextUtils.isEmpty(achieve)){
				ToastUtil.shortToast(getActivity().getApplicationContext(), "请填写使用条件(金额)");
				return;
			}
			
		}
		
		
		String money = ed_money.getText().toString().trim();
		if(TextUtils.isEmpty(money)){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "请填写优惠金额");
			return;
		}
		
		// The money field accepts digits only, so a value such as "0" parses but is refused just
		// below.
		double userMoney = Double.parseDouble(money);
		if(userMoney<=0){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "优惠金额必须大于0");
			return;
		}
		
		
		String startTime = tv_effect_time.getText().toString().trim();
		if(TextUtils.isEmpty(startTime)){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "请填写生效日期");
			return;
		}
		
		
		String endTime = tv_failure_time.getText().toString().trim();
		if(TextUtils.isEmpty(endTime)){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "请填写失效日期");
			return;
		}
		
		
		// A result of 1 is treated as the start date falling after the end date.
		if(Tool.compare_date(startTime, endTime)==1){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "生效时间大于失效时间,请重新选择");
			return;
		}
		
		
		String number = ed_number.getText().toString().toString();
		if(TextUtils.isEmpty(number)){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "请填写优惠券张数");
			return;
		}
		
		
		String instruction = (String) instructions.getTag();  // 赠送说明标识
		if(TextUtils.isEmpty(instruction)){
			ToastUtil.shortToast(getActivity().getApplicationContext(), "请选择赠送说明");
			return;
		}
		
		
		String remark = ed_note.getText().toString().toString();
		
		
		// "不限" is the marker that onSupplyQuotaSuccess stores for an unlimited quota. Otherwise
		// money 50 against a quota of 30 is refused, and with no quota info the quota is "0", so
		// every positive amount is refused.
		if(!quota.equals("不限")){
			double dquota = Double.parseDouble(quota);
			
			if(userMoney>dquota){
				ToastUtil.shortToast(getActivity(), "优惠金额已大于你的剩余配额,请重新填写");
				return;
			}
			
		}
		
		
		// On the first pass this only asks for confirmation; the 2 marks the dialog for
		// onSaveDataCallback, which sets isGive and calls this method again to send.
		if(!isGive){
			DialogManager dialogManager = new  DialogManager();
			dialogManager.setSaveDataCallback(this);
			DialogManager.isSaveCoupons(getActivity(), 2);
		}else{
			
			AjaxParams ajaxParams = new AjaxParams();
			
			ajaxParams.put("retailUserId",peopleItemInfo.retailUserId);
			ajaxParams.put("supplyStoreId",MyApp.getInstance().storeInfo.supplyStoreId);
			// The store id is sent as both the store and the sender.
			ajaxParams.put("senderId",MyApp.getInstance().storeInfo.supplyStoreId); 
			ajaxParams.put("senderType","2");   
			ajaxParams.put("name",name);
			ajaxParams.put("type",type);
			ajaxParams.put("rangeType","1"); 
			
			// Only type "1" sends the chosen condition and threshold; type "2" sends fixed "1"
			// values for both.
			if(type.equals("1")){
				ajaxParams.put("achieveType",achieveType); 
				ajaxParams.put("achieve",achieve); 
			}else{
				ajaxParams.put("achieveType","1");  
				ajaxParams.put("achieve","1"); 
			}

			ajaxParams.put("money",money); 
			ajaxParams.put("usableRange","2");   
			ajaxParams.put("effectTime",startTime); 
			ajaxParams.put("dueTime",endTime);
			ajaxParams.put("sendExplain",instruction); 
			ajaxParams.put("remark",remark);  
			
			System.out.println("=====params========"+ajaxParams);
			
			FinalHttp finalHttp = new FinalHttp();
			// The session token is sent as a bearer Authorization header.
			finalHttp.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
			finalHttp.post("https://api.example/preferential/presentPreferential.do", ajaxParams, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					System.out.println("=====添加优惠券=="+"失败===" + t);
					ToastUtil.shortToast(getActivity(), "赠送优惠券失败,请稍后再试");
					// Reset so that a retry goes through the confirmation again.
					isGive = false;
					dismissMyDialog();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
				
					System.out.println("=====添加优惠券=="+"成功===" + t);
					
					boolean given = false;
					try {
						
						Gson gson = new Gson();
						Type type = new TypeToken<BasicAllResponseInfo<String>>(){}.getType();
						// Parses the body as a generic response with a string payload; errorCode
						// receives the code and message before success is checked.
						BasicAllResponseInfo<String> basicEntity = gson.fromJson(t.toString(), type);
						
						AppErrorCodeUtils.errorCode(getActivity(),basicEntity.code,basicEntity.msg);
						
						// On success the listener is told first, then the success page is pushed
						// under a back-stack name.
						if(basicEntity.success){  //优惠券发放成功 跳转到   赠送优惠券成功页面  
							given = true;
							
							if(addCoupons!=null){
								addCoupons.onAddCouponsSuccess();
							}
							
							SuccessFragment successFragment = new SuccessFragment();
							switchContentAndAddToBackStack(successFragment,"GivingCouponsFragment");
						}else{
							isGive = false;
							ToastUtil.shortToast(getActivity(), basicEntity.msg==null?"赠送优惠券失败,请稍后再试":basicEntity.msg);
						}
						
					} catch (Exception e) {
						// A parse failure also resets isGive; given becomes true only after
						// success is confirmed, so the toast shows only for failures before that
						// point.
						e.printStackTrace();
						isGive = false;
						if (!given) ToastUtil.shortToast(activity, "赠送优惠券失败,请稍后再试");
					}finally{
						
						// The dialog is dismissed whether or not parsing succeeded.
						dismissMyDialog();
					}
					
				}

				@Override
				public void onStart() {
					super.onStart();
					// Shown when the request starts and dismissed in both outcomes.
					showLoadingDialog();
				}

				
				
			});
		}
		
	}
	
	
	
	/**
	 * Sets the field when a recipient is chosen, when the threshold, money, end date or note has
	 * text, or when the start date differs from the default. It never clears the flag, so an
	 * earlier sheet pick also counts.
	 */
	private void isEdit() {
		if(peopleItemInfo!=null){
			isEdit = true;
		}
		
		String ed_how_much =  ed_how_much_money.getText().toString().trim();
		if(!TextUtils.isEmpty(ed_how_much)){
			isEdit = true;
		}
		
		String money = ed_money.getText().toString().trim();
		if(!TextUtils.isEmpty(money)){
			isEdit = true;
		}
		
		
		String star_time = tv_effect_time.getText().toString().trim();
		if(!TextUtils.isEmpty(star_time) && !star_time.equals(defaultEffectTime)){
			isEdit = true;
		}
		
		String end_time = tv_failure_time.getText().toString().trim();
		if(!TextUtils.isEmpty(end_time)){
			isEdit = true;
		}
		
		String note = ed_note.getText().toString().trim();
		if(!TextUtils.isEmpty(note)){
			isEdit = true;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable and focused to receive key events, including the back
		// key.
		this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();
		this.getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on key-up handles each press once. Returning true consumes the key
				// so the default back handling does not also run.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {

					isEdit();
					
					if(isEdit){
						DialogManager dialogManager = new  DialogManager();
						dialogManager.setSaveDataCallback(GivingCouponsFragment.this);
						DialogManager.isSaveGiveCoupons(getActivity(), 1);
					}else{
						getActivity().getSupportFragmentManager().popBackStack();
					}
					
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Optional listener told after a coupon is given successfully; it may stay null.
	 */
	private onAddCoupons addCoupons;

	public interface onAddCoupons {
		public void onAddCouponsSuccess();
	}

	public void setAddCoupons(onAddCoupons addCoupons) {
		this.addCoupons = addCoupons;
	}

	@Override
	public void onPeopleCallback(GivingPeopleItemInfo peopleInfo) {
		peopleItemInfo = peopleInfo;
		tv_people.setText(MyTextUtils.getString(peopleInfo.name));
	}

	@Override
	public void onSaveDataCallback(boolean isContinue, int mess) {
		
		// Code 2 is the confirm-before-giving dialog: the answer becomes isGive, and a yes runs
		// givingCoupon again to post. Any other code is the leave dialog, where a yes pops this
		// fragment.
		if(mess == 2){
			isGive = isContinue;
			if(isContinue){
				givingCoupon();
			}
		}else{
			if(isContinue){
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
		
	}

	@Override
	public void onConfigsSuccess(boolean misSuccess) {
		
		
	}

	
	@Override
	public void onSupplyQuotaSuccess(boolean isSuccess) {
		// Ends the loading dialog started in loadData.
		dismissMyDialog();
		
		SupplyQuotaInfo quotaInfo = MyApp.getInstance().quotaInfo;
		if(quotaInfo!=null){
			// quotaType "0" replaces the surplus with the unlimited marker that givingCoupon
			// checks; otherwise the surplus text becomes the quota shown in tv_first.
			quota = MyTextUtils.getStringZero(quotaInfo.surplus);  //剩余配额
			if(quotaInfo.quotaType.equals("0")){
				quota = "不限";
				tv_first.setText("不限");
			}else{
				tv_first.setText(quota);
			}
		}else{
			// Without quota info the quota is "0", which blocks every positive amount in
			// givingCoupon.
			quota = "0";
			tv_first.setText(quota);
		}
		
	}
	
	
	@Override
	public void onDestroyView() {
		System.out.println("========GivingCouponsFragment.onDestroyView()");
		super.onDestroyView();
		
	}

}
