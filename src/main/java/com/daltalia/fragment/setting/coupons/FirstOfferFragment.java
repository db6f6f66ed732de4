/*
 * Lets a store view, edit and switch on or off its automatic first-order coupon, and keeps the
 * form, the on/off switch and the server record in step. loadData builds the views, fills
 * defaults, asks CouponConfigUtils for the store's quota, then either loads details for the record
 * passed in the arguments or asks the server whether one exists, which in turn loads details.
 * autoInfo holds the server record's id, info holds its details and status, isEditor marks edit
 * mode and quota holds the spendable limit. The edit button first unlocks the form and then saves
 * it; leaving while editing asks whether to save, and the switch posts status changes, restoring
 * its old position on failure.
 */
package com.daltalia.fragment.setting.coupons;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.daltalia.model.FirstOfferInfo;
import com.daltalia.model.SupplyAutoInfo;
import com.daltalia.model.SupplyQuotaInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.popwindow.ActionSheetPopWindow;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.CouponConfigUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.EditFilterUtils;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.cynovio.utils.ToastUtil;
import com.zcw.togglebutton.ToggleButton;

import java.lang.reflect.Type;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FirstOfferFragment extends BaseTitleFragment implements
		View.OnClickListener, DialogManager.SaveDataCallback, CouponConfigUtils.onConfigSuccess {
	private LinearLayout effect_time, failure_time, coupon_type,
			conditions, how_much;
	private TextView tv_failure_time, tv_effect_time, tv_coupon_type,
			tv_conditions, tv_how_much, tv_unit,tv_first;
	private EditText ed_money, ed_note, ed_how_much_money;
	private LinearLayout line_big;
	public ToggleButton stb_onOrOff;
	private ActionSheetPopWindow pop_action;
	private Button title_left_btn;
	/**
	 * Tells the shared action-sheet callback which list is open: 1 for coupon types, 2 for use
	 * conditions.
	 */
	private int isSelected = 0;
	private ImageView image_conditions, image_coupon_type;
	private boolean isEditor = false;
	/**
	 * Set only by onSaveDataCallback, so a save started from the leave prompt also pops the
	 * fragment on success, while a save from the edit button stays on the page.
	 */
	private boolean exitAfterSave = false;
	private TextView tv_editor;
	/**
	 * Null until getDetails, a save or a status switch fills it; its status decides how the switch
	 * toggles and whether editing is allowed.
	 */
	private FirstOfferInfo info;
	private CouponConfigUtils configUtils = new CouponConfigUtils();

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_first_offer, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		// initViews must run first because initDatas writes to the views; initDatas also reads
		// autoInfo from the arguments, which the check below depends on.
		initViews();
		initDatas();
		// The callback is registered before the quota request so onSupplyQuotaSuccess can fill
		// quota and dismiss the loading dialog shown next.
		configUtils.setSuccess(this);
		showLoadingDialog();
		configUtils.getSupplyQuota(getActivity());
		if (autoInfo != null) {
			getDetails();
		}else {
			getSupplyAuto();
		}

	}

	private void initDatas() {
		// The date from Tool is split on dashes and each part parsed to int, which drops leading
		// zeros: a month of "03" and a day of "05" are shown as 3 and 5.
		String[] split = Tool.getDateFormat("yyyy-MM-dd").split("-");
		String years = split[0];
		String month = split[1];
		String day = split[2];
		int yearsInt = Integer.parseInt(years);
		int monthInt = Integer.parseInt(month);
		int dayInt = Integer.parseInt(day);
		tv_effect_time.setText(yearsInt + "-" + monthInt + "-" + dayInt);
		// May be null when the caller passed no record; loadData then falls back to getSupplyAuto.
		autoInfo= (SupplyAutoInfo) getArguments().getSerializable("autoInfo");
		// Defaults the form to the full-reduction type (tag "1") with an amount-based condition
		// (tag "1"), matching the position 1 branches of the action sheet.
		tv_coupon_type.setText("满减券");
		conditions.setVisibility(View.VISIBLE);
		image_conditions.setVisibility(View.GONE);
		how_much.setVisibility(View.VISIBLE);
		conditions.setVisibility(View.VISIBLE);
		tv_coupon_type.setTag("1");
		ed_how_much_money.setText("");
		tv_conditions.setText("满多少元使用");
		tv_how_much.setText("满多少元使用");
		tv_unit.setText("元");
		tv_conditions.setTag("1");
		tv_how_much.setTag("1");
		tv_unit.setTag("1");
		// The ten digit characters are handed to EditFilterUtils for both the discount and
		// threshold fields.
		char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
		EditFilterUtils.onFilterAddSubtract(ed_money, numberChars);
		EditFilterUtils.onFilterAddSubtract(ed_how_much_money, numberChars);

		// When store info is loaded, its start and end times replace the date set above.
		UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
		if (null != storeInfo) {
			String startTime = MyTextUtils.getString(storeInfo.startTime);
			String endTime = MyTextUtils.getString(storeInfo.endTime);
			tv_effect_time.setText(startTime);
			tv_failure_time.setText(endTime);
		}
	}

	private void initViews() {

		title_left_btn=(Button) findView(R.id.title_left_btn);
		stb_onOrOff = (ToggleButton) findView(R.id.stb_onOrOff);

		line_big = (LinearLayout) findView(R.id.line_big);
		tv_editor = (TextView) findView(R.id.tv_editor);
		tv_first=(TextView) findView(R.id.tv_first);
		image_coupon_type=(ImageView) findView(R.id.image_coupon_type);
		effect_time = (LinearLayout) findView(R.id.effect_time);
		failure_time = (LinearLayout) findView(R.id.failure_time);
		coupon_type = (LinearLayout) findView(R.id.coupon_type);
		conditions = (LinearLayout) findView(R.id.conditions);
		how_much = (LinearLayout) findView(R.id.how_much);
		image_conditions = (ImageView) findView(R.id.image_conditions);
		tv_unit = (TextView) findView(R.id.tv_unit);
		tv_coupon_type = (TextView) findView(R.id.tv_coupon_type);
		tv_conditions = (TextView) findView(R.id.tv_conditions);
		ed_money = (EditText) findView(R.id.ed_money);
		ed_note = (EditText) findView(R.id.ed_note);
		tv_failure_time = (TextView) findView(R.id.tv_failure_time);
		tv_effect_time = (TextView) findView(R.id.tv_effect_time);
		tv_how_much=(TextView) findView(R.id.tv_how_much);
		ed_how_much_money= (EditText) findView(R.id.ed_how_much_money);
		tv_editor.setOnClickListener(this);
		title_left_btn.setOnClickListener(this);
		// The form starts read-only: row clicks are removed and the text fields disabled until
		// setEditor unlocks them.
		isEdit(false, null);
		// Any branch that sends no request flips the switch back with setOpen(!on), so its visible
		// state changes only when switchCoupons' callbacks set it.
		stb_onOrOff.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// Without autoInfo there is no record id to switch. If the existence check already
				// succeeded (isAutoInfo) a DialogManager prompt is shown; otherwise the check is
				// retried.
				if (autoInfo == null) {
					if (isAutoInfo) {
						stb_onOrOff.setOpen(on?false:true,true);
						DialogManager.isCoupons(getActivity());
					}else {
						stb_onOrOff.setOpen(on?false:true,true);
						getSupplyAuto();
					}
					return;
				}
				if (isEditor) {
					stb_onOrOff.setOpen(on?false:true,true);
					ToastUtil.shortToast(getActivity(), "请先保存编辑信息");
					return;
				}
				// A null info is treated as off and sends "1"; status "1" sends "0" and "0" sends
				// "1". Any other status sends nothing.
				if (info==null) {
					switchCoupons("1");
				}else {
					String status = info.status;
					if (status.equals("1")) {
						switchCoupons("0");
					} else if (status.equals("0")) {
						switchCoupons("1");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Recorded before the switch so the keyboard is only toggled closed when the input method
		// is active.
		boolean isOpen = imm.isActive();
		switch (v.getId()) {
		case R.id.failure_time:// 失效时间
			Tool.onYearMonthDayPicker(tv_failure_time, getActivity());
			break;
		case R.id.effect_time:// 生效时间
			Tool.onYearMonthDayPicker(tv_effect_time, getActivity());
			break;
		case R.id.coupon_type:
			// The maps are static and filled by CouponConfigUtils; an empty map means
			// configuration is not loaded yet, so it is requested again and the sheet is not
			// opened.
			if (CouponConfigUtils.typeMap.size()==0) {
				ToastUtil.shortToast(getActivity(), "获取配置中,请稍后");
				configUtils.getLoadDictItem();
			} else {
				isSelected = 1;
				showOrDismissPopWindow(CouponConfigUtils.typeMap);
			}

			if (isOpen) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.conditions:
			// The condition list only makes sense once a coupon type is chosen; the tag is set by
			// initDatas, the sheet or getDetails.
			String coupon_tag = (String) tv_coupon_type.getTag();
			if (TextUtils.isEmpty(coupon_tag)) {
				ToastUtil.shortToast(getActivity().getApplicationContext(),
						"请选择优惠券类型");
				return;
			}
			if (CouponConfigUtils.conditionMap.size()==0) {
				ToastUtil.shortToast(getActivity(), "获取配置中,请稍后");
				configUtils.getLoadDictItem();
			} else {
				isSelected = 2;
				showOrDismissPopWindow(CouponConfigUtils.conditionMap);
			}
			if (isOpen) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.tv_editor:
			// With no loaded details editing is always allowed; an existing record must be
			// switched off (status other than "1") before it can be edited.
			if (info==null) {
				setEditor();
				return;
			}
			if (info.status.equals("1")) {
				ToastUtil.shortToast(getActivity(), "请先关闭首单优惠功能再编辑");
			}else {
				setEditor();
			}

			break;
			case R.id.title_left_btn:
				// Unsaved edits lead to the save prompt, with this fragment registered as the save
				// callback; otherwise the fragment is popped at once.
				if (isEditor) {
					DialogManager dialogManager=new DialogManager();
					dialogManager.setSaveDataCallback(this);
					DialogManager.isSaveCoupons(getActivity(),1);
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}
				break;
		}
	}

	/**
	 * Shared by both lists; the clicked position is turned into a string key for the static config
	 * maps, so position 1 reads key "1".
	 */
	ActionSheetPopWindow.ActionSheetItemClick itemPictureClick = new ActionSheetPopWindow.ActionSheetItemClick() {

		@Override
		public void onPopWindowDismiss(PopupWindow popWindow) {

		}

		@Override
		public void actionSheetItemClick(int position) {
			if (isSelected == 1) {
				Map<String, String> typeMap = CouponConfigUtils.typeMap;
				String string = typeMap.get(position + "");
				// Full-reduction type: the condition row becomes clickable and the threshold row
				// visible, and the condition is reset to amount-based (tag "1").
				if (position == 1) {
					conditions.setOnClickListener(FirstOfferFragment.this);
					image_conditions.setVisibility(View.VISIBLE);
					how_much.setVisibility(View.VISIBLE);
					conditions.setVisibility(View.VISIBLE);
					tv_coupon_type.setText(string);
					tv_coupon_type.setTag("1");
					tv_conditions.setText("满多少元使用");
					tv_how_much.setText("满多少元使用");
					tv_unit.setText("元");
					tv_conditions.setTag("1");
					tv_how_much.setTag("1");
					tv_unit.setTag("1");
				}
				// Voucher type: the threshold row is hidden and the condition row made unclickable
				// with fixed unconditional text; the condition tags keep their last values but
				// save ignores them for tag "2".
				if (position == 2) {
					conditions.setOnClickListener(null);
					image_conditions.setVisibility(View.GONE);
					how_much.setVisibility(View.GONE);
					conditions.setVisibility(View.VISIBLE);
					tv_coupon_type.setText(string);
					tv_conditions.setText("无条件使用");
					tv_coupon_type.setTag("2");
				}
			}else if (isSelected==2) {
				Map<String, String> conditionMap = CouponConfigUtils.conditionMap;
				String s = conditionMap.get(position + "");
				// The tv_how_much tag set here is later sent as achieveType: "1" for an amount
				// threshold, "2" for an item-count threshold.
				if (position == 1) {
					tv_conditions.setText("满多少元使用");
					tv_how_much.setText("满多少元使用");
					tv_unit.setText("元");
					tv_conditions.setTag("1");
					tv_how_much.setTag("1");
					tv_unit.setTag("1");
				}
				if (position == 2) {
					tv_conditions.setText("满多少件使用");
					tv_how_much.setText("满多少件使用");
					tv_unit.setText("件");
					tv_conditions.setTag("2");
					tv_how_much.setTag("2");
					tv_unit.setTag("2");
				}
			}
		}
	};
	/**
	 * Set true when the existence check succeeds, even if it returns no record; the switch
	 * listener uses it to tell that case apart from a check that never succeeded.
	 */
	private boolean isAutoInfo=false;

	/**
	 * Posts the requested status for the current record; autoInfo and the store info must be
	 * non-null. On failure or a rejected response the switch is put back, e.g. a request for "1"
	 * leaves it closed.
	 */
	private void switchCoupons(final String status) {
		AjaxParams params = new AjaxParams();
		params.put("status", status);
		params.put("supplyAutoPreferentialId", autoInfo.supplyAutoPreferentialId);
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer "+MyApp.getInstance().token.trim());
					fh.post("https://api.example/preferential/modifyAutoPreferentialStatus.do",
							params, new AjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							dismissMyDialog();
							if (status.equals("1")) {
								stb_onOrOff.setOpen(false,true);
							} else if (status.equals("0")) {
								stb_onOrOff.setOpen(true,true);
							}
							ToastUtil.shortToast(getActivity(), "修改优惠券状态失败");
						}

						@Override
						public void onStart() {
							super.onStart();
							showLoadingDialog();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								Gson gson = new Gson();
								Type type = new TypeToken<BasicAllResponseInfo<String>>() {
								}.getType();
								BasicAllResponseInfo<String> responseInfo = gson.fromJson(t.toString(), type);
								if (responseInfo.success) {
									// info is created if missing so the next toggle and the edit
									// guard see the new status.
									if (info==null) {
										info=new FirstOfferInfo();
									}
									info.status=status;
									if (status.equals("1")) {
										ToastUtil.shortToast(getActivity(), responseInfo.msg == null ? "修改优惠券状态成功" : "开启成功");
										stb_onOrOff.setOpen(true, true);
									} else if (status.equals("0")) {
										ToastUtil.shortToast(getActivity(), responseInfo.msg == null ? "修改优惠券状态成功" : "关闭成功");
										stb_onOrOff.setOpen(false, true);
									}
								}else {
									ToastUtil.shortToast(getActivity(), responseInfo.msg == null ? "修改优惠券状态失败" : responseInfo.msg);
									if (status.equals("1")) {
										stb_onOrOff.setOpen(false, true);
									} else if (status.equals("0")) {
										stb_onOrOff.setOpen(true, true);
									}
								}
								// Runs for both success and rejection so AppErrorCodeUtils can act
								// on the returned code.
								AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// The finally block closes the loading dialog even if parsing the
								// response throws.
								dismissMyDialog();
							}
						}
					});
	}

	/**
	 * Two-state action: the first call unlocks the form and turns the button into a save button;
	 * the next call saves without leaving the page.
	 */
	private void setEditor() {
		if (isEditor) {
			exitAfterSave = false;
			save();
		}else {
			isEditor=true;
			tv_editor.setText("保存");
			tv_editor.setTextColor(Color.parseColor("#30C261"));
			tv_editor.setBackground(getResources().getDrawable(R.drawable.round_green));
			image_conditions.setVisibility(View.VISIBLE);
			image_coupon_type.setVisibility(View.VISIBLE);
			isEdit(true,this);
		}
	}

	/**
	 * Validates in order and returns at the first failure with a toast, leaving edit mode on so
	 * the user can correct it.
	 */
	private void save() {
		String coupon_tag = (String) tv_coupon_type.getTag();
		if (TextUtils.isEmpty(coupon_tag)) {
			ToastUtil.shortToast(getActivity().getApplicationContext(),
					"请选择优惠券类型");
			return;
		}
		String how_much_money = "";
		String money = ed_money.getText().toString().trim();
		// Full-reduction coupons also need a condition, a threshold and an amount. The
		// amount-not-above-threshold check applies only to amount conditions: threshold 50 with
		// discount 60 is rejected, while an item condition of 3 with discount 60 passes.
		if (coupon_tag.equals("1")) {
			String conditions_tag = (String) tv_conditions.getTag();
			if (TextUtils.isEmpty(conditions_tag)) {
				ToastUtil.shortToast(getActivity().getApplicationContext(),
						"请选择使用条件");
				return;
			}
			how_much_money = ed_how_much_money.getText().toString().trim();
			if (TextUtils.isEmpty(how_much_money)) {
				ToastUtil.shortToast(getActivity().getApplicationContext(),
						"请填写使用条件(金额)");
				return;
			}
			if (TextUtils.isEmpty(money)) {
				ToastUtil.shortToast(getActivity().getApplicationContext(),
						"请填写优惠金额");
				return;
			}
			int ed_how_much_moneys = Integer.parseInt(how_much_money);
			int ed_money_s = Integer.parseInt(money);
			if ("1".equals(conditions_tag) && ed_how_much_moneys<ed_money_s) {
				ToastUtil.shortToast(getActivity().getApplicationContext(),
						"优惠金额不能大于使用条件金额");
				return;
			}
		}
		if (TextUtils.isEmpty(money)) {
			ToastUtil.shortToast(getActivity().getApplicationContext(),
					"请填写优惠金额");
			return;
		}
		// Parsed as double so any positive value passes; "0" is rejected.
		double moneys = Double.parseDouble(money);
		if (moneys<=0) {
			ToastUtil.shortToast(getActivity().getApplicationContext(),
					"优惠金额必须大于0");
			return;
		}
		String effect_time = tv_effect_time.getText().toString().trim();
		if (TextUtils.isEmpty(effect_time)) {
			ToastUtil.shortToast(getActivity().getApplicationContext(),
					"请填写生效日期");
			return;
		}
		String failure_time = tv_failure_time.getText().toString().trim();
		if (TextUtils.isEmpty(failure_time)) {
			ToastUtil.shortToast(getActivity().getApplicationContext(),
					"请填写失效日期");
			return;
		}
		// A result of 1 from Tool.compare_date for the effect and expiry dates stops the save.
		int compareDate = Tool.compare_date(effect_time, failure_time);
		if (compareDate==1) {
			ToastUtil.shortToast(getActivity().getApplicationContext(),
					"生效时间大于失效时间,请重新选择");
			return;
		}
		String note = ed_note.getText().toString().toString();

		// quota comes from onSupplyQuotaSuccess. Unless it holds the marker set for quotaType "0",
		// the amount must not exceed it: with quota "100", an amount of 120 is refused.
		if (!quota.equals("不限")) {
			double quotadouble = Double.parseDouble(quota);
			if (moneys>quotadouble){
				ToastUtil.shortToast(getActivity(), "优惠金额已大于你的剩余配额,请重新填写");
				return;
			}
		}
		AjaxParams params = new AjaxParams();
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		params.put("name", "首单优惠");
		params.put("usableRange", "2");
		params.put("preferentialType", coupon_tag);
		// Only full-reduction coupons send the chosen condition tag and threshold; other types
		// send "1" for both.
		if (coupon_tag.equals("1")) {
			String tag = tv_how_much.getTag().toString();
			params.put("achieveType", tag);
			params.put("achieve", how_much_money);
		}else {
			params.put("achieveType", "1");
			params.put("achieve", "1");
		}
		params.put("money", money);
		params.put("effectTime", effect_time);
		params.put("dueTime", failure_time);
		params.put("type", "1");
		params.put("sendExplain", "1");
		// The record id is sent only when details exist; otherwise the response's record is
		// adopted below as the new autoInfo.
		if (info!=null) {
			params.put("supplyAutoPreferentialId", autoInfo. supplyAutoPreferentialId);
		}

		params.put("remark", note);
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer "+MyApp.getInstance().token.trim());
			fh.post("https://api.example/preferential/modifyPreferentialInfo.do",
					params, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissMyDialog();
					ToastUtil.shortToast(getActivity(), "请求超时,请稍后再试");
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<BasicAllResponseInfo<SupplyAutoInfo>>() {
						}.getType();
						BasicAllResponseInfo<SupplyAutoInfo> responseInfo = gson.fromJson(t.toString(), type);
						if (responseInfo.success) {
							// Success leaves edit mode and restores the read-only form, mirroring
							// what setEditor turned on.
							stb_onOrOff.setVisibility(View.VISIBLE);
							isEditor = false;
							tv_editor.setText("编辑");
							tv_editor.setTextColor(getResources().getColor(R.color.goods_details));
							tv_editor.setBackground(getResources().getDrawable(R.drawable.round_brown));
							image_conditions.setVisibility(View.GONE);
							image_coupon_type.setVisibility(View.GONE);
							isEdit(false, null);
							ToastUtil.shortToast(getActivity(), responseInfo.msg == null ? "编辑首单优惠券成功" : responseInfo.msg);
							// After the first save the returned record becomes autoInfo, and info
							// is created with status "0" so the switch and edit guard have a
							// record to work on.
							if (autoInfo == null) {
								autoInfo = responseInfo.obj;
								if (info==null) {
									info=new FirstOfferInfo();
								}
								info.supplyAutoPreferentialId = autoInfo.supplyAutoPreferentialId;
								info.status = "0";
							}
							if (exitAfterSave) {
								getActivity().getSupportFragmentManager().popBackStack();
							}
						} else {
							ToastUtil.shortToast(getActivity(), responseInfo.msg == null ? "编辑首单优惠券失败,请稍后再试" : responseInfo.msg);
						}
						AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dismissMyDialog();
					}
				}
			});
	}


	/**
	 * b enables or disables the three text fields; passing a null listener removes the row clicks,
	 * so the rows stop opening pickers and sheets.
	 */
	private void isEdit(boolean b, View.OnClickListener onClickListener) {
		coupon_type.setOnClickListener(onClickListener);
		conditions.setOnClickListener(onClickListener);
		effect_time.setOnClickListener(onClickListener);
		failure_time.setOnClickListener(onClickListener);
		ed_how_much_money.setEnabled(b);
		ed_money.setEnabled(b);
		ed_note.setEnabled(b);
	}

	/**
	 * One popup is created on first use and refilled with the given map afterwards; a second call
	 * while it is showing goes through showOrDismissPopupWindow, anchored to line_big.
	 */
	public void showOrDismissPopWindow(Map<String, String> map) {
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
	 * Loads the record named by autoInfo and copies it into the form and switch; autoInfo and the
	 * store info must be non-null.
	 */
	private void getDetails(){
		AjaxParams params = new AjaxParams();
		params.put("supplyAutoPreferentialId", autoInfo. supplyAutoPreferentialId);
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
				fh.post("https://api.example/preferential/preferentialInfo.do",
						params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,	String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissMyDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Gson gson = new Gson();
							Type type = new TypeToken<BasicAllResponseInfo<FirstOfferInfo>>() {
							}.getType();
							BasicAllResponseInfo<FirstOfferInfo> responseInfo = gson.fromJson(t.toString(), type);
							// The error code is handled before the success check, so it runs
							// whatever the outcome.
							AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
							if (responseInfo.success) {
								info = responseInfo.obj;
								// Stays true only for full-reduction coupons, whose achieveType
								// decides the condition labels and tags.
								boolean i=true;
								if (info.preferentialType.equals("2")){
									tv_coupon_type.setText("代金券");
									tv_coupon_type.setTag("2");
									conditions.setVisibility(View.VISIBLE);
									image_conditions.setVisibility(View.GONE);
									how_much.setVisibility(View.GONE);
									tv_conditions.setText("无条件使用");
									i=false;
								}else {
									tv_coupon_type.setText("满减券");
									conditions.setVisibility(View.VISIBLE);
									image_conditions.setVisibility(View.GONE);
									how_much.setVisibility(View.VISIBLE);
									tv_coupon_type.setTag("1");
									String achieve = MyTextUtils.getStringZero(info.achieve);
									int how_much_moneyinteger= (int) Double.parseDouble(achieve);
									ed_how_much_money.setText(how_much_moneyinteger + "");
								}
								if (i){
									if (info.achieveType.equals("1")) {
										tv_conditions.setText("满多少元使用");
										tv_how_much.setText("满多少元使用");
										tv_unit.setText("元");
										tv_conditions.setTag("1");
										tv_how_much.setTag("1");
										tv_unit.setTag("1");
									} else if (info.achieveType.equals("2")) {
										tv_conditions.setText("满多少件使用");
										tv_how_much.setText("满多少件使用");
										tv_unit.setText("件");
										tv_conditions.setTag("2");
										tv_how_much.setTag("2");
										tv_unit.setTag("2");
									}
								}

								// The switch mirrors the server status; a value other than "1" or
								// "0" leaves it unchanged.
								String status = info.status;
								if (status.equals("1")) {
									stb_onOrOff.setOpen(true,true);
								} else if (status.equals("0")) {
									stb_onOrOff.setOpen(false, true);
								}
								String money = MyTextUtils.getStringZero(info.money);
								int moneyinteger= (int) Double.parseDouble(money);
								ed_money.setText(moneyinteger+"");
								String effectTime = MyTextUtils.getStringZero(info.effectTime);
								String dueTime = MyTextUtils.getStringZero(info.dueTime);
								// Only the first 11 characters are kept, so a yyyy-MM-dd HH:mm:ss
								// value keeps its date plus the following space, which save trims.
								if (effectTime.length()>=11) {
									effectTime = effectTime.substring(0, 11);
								}
								if (dueTime.length()>=11) {
									dueTime = dueTime.substring(0, 11);
								}
								tv_effect_time.setText(effectTime);
								tv_failure_time.setText(dueTime);
								String remark = MyTextUtils.getString(info.remark);
								ed_note.setText(remark);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							dismissMyDialog();
						}
					}
				});
	}
	/**
	 * Filled by onSupplyQuotaSuccess and read by save as the upper limit for the discount amount.
	 */
	private String quota;
	@Override
	public void onResume() {
		super.onResume();
		// The root view takes focus so its key listener receives the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only ACTION_UP is handled, so one press triggers once; returning true consumes
				// the event so the default back handling does not also run.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (isEditor){
						DialogManager dialogManager=new DialogManager();
						dialogManager.setSaveDataCallback(FirstOfferFragment.this);
						DialogManager.isSaveCoupons(getActivity(),1);
					}else {
						getActivity().getSupportFragmentManager().popBackStack();
					}
					return true;

				} else {
					return false;

				}

			}
		});
	}

	/**
	 * Answer to the save prompt: continuing saves and pops the fragment once the save succeeds;
	 * declining discards the edits and pops immediately.
	 */
	@Override
	public void onSaveDataCallback(boolean isContinue, int mess) {
		if (isContinue){
			exitAfterSave = true;
			save();
		}else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	private SupplyAutoInfo autoInfo;
	/**
	 * Asks the server whether the store already has the record; on success it loads details when a
	 * record comes back. The failure and start callbacks only call super, so no dialog or toast is
	 * shown.
	 */
	private void getSupplyAuto(){
		AjaxParams params = new AjaxParams();
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		FinalHttp http = new FinalHttp();
		http.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
			http.post("https://api.example/preferential/checkSupplyAutoPreferentialExist.do",
					params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						Gson gson = new Gson();
						Type type = new TypeToken<BasicAllResponseInfo<SupplyAutoInfo>>() {
						}.getType();
						BasicAllResponseInfo<SupplyAutoInfo> responseInfo = gson.fromJson(t.toString(), type);
						if (responseInfo.success) {
							isAutoInfo = true;
							autoInfo=responseInfo.obj;
							if (autoInfo!=null) {
								getDetails();
							}
						}
						AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

	}

	@Override
	public void onConfigsSuccess(boolean isSuccess) {

	}

	/**
	 * Closes the loading dialog from loadData. quotaType "0" stores the unlimited marker;
	 * otherwise the surplus is used. With no quota info, quota is "0", so save refuses any
	 * positive amount, e.g. 1.
	 */
	@Override
	public void onSupplyQuotaSuccess(boolean isSuccess) {
		dismissMyDialog();
		SupplyQuotaInfo quotaInfo=MyApp.getInstance().quotaInfo;
		if (quotaInfo!=null) {
			quota = MyTextUtils.getStringZero(quotaInfo.surplus);
			if (quotaInfo.quotaType.equals("0")){
				quota="不限";
				tv_first.setText("不限");
			}else {
				tv_first.setText(quota);
			}
		}else {
			quota="0";
			tv_first.setText(quota);
		}
	}

}
