/*
 * Shows one store product fetched from the server and lets the user switch into an edit mode to
 * change price, stock, unit weight, water-reduction weight, sale unit and description, then posts
 * the changes. It also manages up to three product images. It keeps them in map_firstValue, keyed
 * by the id of each image button. It opens BrowseMoreImageActivity to view and edit them, uploads
 * any new local files, then posts the comma-joined image list. The flow is initData, then init,
 * then getEtchStoreProduct, then showText and setPicture, and later onClick, previewImage,
 * onActivityResult, uploadData, updateProductImage and updateDetails. These calls share the static
 * mDetails plus the flags isEditor, isSave, isupLoadPictures and isDeletePicture.
 */
package com.daltalia.fragment.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.combination.TitleView;
import com.daltalia.fragment.other.MyBaseFragment;
import com.daltalia.main.BrowseMoreImageActivity;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.ProductDetails;
import com.daltalia.model.ProductManageInfo;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.popwindow.ActionSheetPopWindow;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.EditFilterUtils;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.ResolveJsonHelper;
import com.cynovio.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑商品
 */
public class AddProductImageFragment extends MyBaseFragment implements View.OnClickListener, DialogManager.SaveDataCallback {

	private TitleView titleView;

	/**
	 * Failure placeholder. It is shown in place of scrollView when the detail fetch fails, and
	 * tapping it retries the fetch (wired in isPicture).
	 */
	private View mFailure;
	private View scrollView;

	/**
	 * The view ids of these three buttons are the keys of map_firstValue, and each button's
	 * position fixes the image's slot index 0, 1 or 2 in productImg.
	 */
	private ImageButton imgBtn_first, imgBtn_second, imgBtn_third; // 图片显示按钮

	/** 图片框位置,分为:1,2,3 */
	private int currentSelectImageFrame = 1;

	/** 第一图片的当前操作类型：1：原图，2：已修改 */
	private int currentImageFirst = 1;
	/** 第二图片的当前操作类型：1：原图，2：已修改 */
	private int currentImageSecond = 1;
	/** 第三图片的当前操作类型：1：原图，2：已修改 */
	private int currentImageThird = 1;

	/**
	 * Set true only in onActivityResult when the browser reports edited pictures. After that,
	 * previewImage passes the slot's stored path unchanged instead of adding the image-host prefix
	 * to a bare file name.
	 */
	private boolean imageFirst = false, imageSecond = false, imageThird = false; // 判断图片是否有改变

	// 图片地址，展示图像使用，可能是服务器图片名或地址，也可能是本地文件路径
	private Map<Integer, String> map_firstValue = new HashMap<>();

	/**
	 * Shows the description length as "n/40". It is visible only in edit mode and is updated
	 * through mHandler.
	 */
	private TextView tv_number; // 编辑栏的字数

	private TextView commodity_type; // 一级分类

	/**
	 * The text holds the unit name for display, while the tag holds the unit key that
	 * updateDetails sends as saleUnit.
	 */
	private TextView tv_unit; // 销售单位

	private EditText tv_inventory; // 商品库存

	private EditText tv_price; // 价格

	private TextView tv_pack; // 包装

	private TextView tv_origin; // 产地

	private TextView tv_level; // 等级

	private TextView tv_brand; // 品牌

	private EditText tv_weight; // 重量

	private TextView tv_name; // 商品名称

	/**
	 * Product id taken from the fragment arguments. It is used by the detail fetch and by the
	 * image-list update in uploadData.
	 */
	private String prodid;

	/**
	 * Flipped to false by the first tv_editor tap and back to true after a successful save.
	 * uploadData and updateProductImage also read it to decide whether saving the details should
	 * follow the image update.
	 */
	public boolean isEditor = true; // true表示查看状态,false表示编辑状态(再次点击时保存数据)

	private TextView tv_product_id; // 商品编号

	private EditText ev_content; // 宝贝描述

	private TextView tv_editor; // 编辑

	private TextView commodity_information;

	/**
	 * Static, so it is shared by every instance of this fragment. It is null until showText runs,
	 * and the edit and save branches of onClick read its fields directly, so they need a
	 * successful fetch first.
	 */
	public static ProductDetails mDetails; // 商品的所有信息

	/**
	 * When true, the price is checked for emptiness, sent as "price", and copied back into
	 * mDetails after a successful save.
	 */
	private boolean isPrice = true; // 判断当前列表可否可编辑商品价格，true可以编辑，false不可以编辑

	// 红色提示信息
	private TextView referenceValue;
	private View referenceValueLin;
	/**
	 * Anchor view for the sale-unit popup.
	 */
	private LinearLayout line_big;
	// 所有销售单位弹框
	ActionSheetPopWindow pop_all_action;
	// 商品规格类型（来自参数 isspec）
	private int type;
	/**
	 * Gray text shows the upper limit of the water-reduction weight. The save branch turns it red
	 * when the entered value exceeds that limit.
	 */
	private TextView water_reducing_value; // 减水重量提示
	/**
	 * Container that showText fills with one inflated row per product property.
	 */
	private LinearLayout linrar_attribute;
	/**
	 * Made visible on entering edit mode and invisible again after a successful save.
	 */
	private TextView tv_unit_right;
	/**
	 * Written by the description text watcher and read by mHandler to draw the counter.
	 */
	private int length;
	private EditText et_Water_reducing_weight;
	/**
	 * Comma-separated image list as fetched. After a save with no image change (productImg still
	 * null), it is written back into mDetails.productImg.
	 */
	private String imgUrl;

	/**
	 * Inflates with a null parent, so layout params from a container are not applied here.
	 */
	@Override
	public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_product_image_layout, null);
	}

	/**
	 * Reads isspec and prodid before init() because init() starts the detail fetch, which posts
	 * prodid. isPicture() then attaches the text watcher and the retry click to views that init()
	 * has looked up.
	 */
	@Override
	public void initData(Bundle savedInstanceState, View... view) {
		Bundle args = getArguments();
		if (args != null) {
			type = args.getInt("isspec");
			prodid = args.getString("prodid");
		}
		init();

		isPicture();
	}

	/**
	 * Looks up all views, puts every editable field into the disabled view-mode state, starts the
	 * detail fetch and installs the back-button handler.
	 */
	private void init() {
		titleView = (TitleView) findView(R.id.titleView);
		titleView.setRightTextColor(Color.WHITE);
		titleView.setBackListenerByAuto(activity);
		mFailure = findView(R.id.failure);
		scrollView = findView(R.id.scrollview);
		imgBtn_first = (ImageButton) findView(R.id.imgBtn_first);
		imgBtn_second = (ImageButton) findView(R.id.imgBtn_second);
		imgBtn_third = (ImageButton) findView(R.id.imgBtn_third);
		ev_content = (EditText) findView(R.id.ev_content);
		tv_number = (TextView) findView(R.id.tv_number);

		commodity_type = (TextView) findView(R.id.commodity_type);
		tv_unit = (TextView) findView(R.id.tv_unit);
		tv_level = (TextView) findView(R.id.tv_level);
		tv_pack = (TextView) findView(R.id.tv_pack);
		tv_name = (TextView) findView(R.id.tv_name);
		tv_origin = (TextView) findView(R.id.tv_origin);
		tv_brand = (TextView) findView(R.id.tv_brand);
		tv_product_id = (TextView) findView(R.id.tv_product_id);
		tv_editor = (TextView) findView(R.id.tv_editor);

		tv_price = (EditText) findView(R.id.tv_price);
		tv_inventory = (EditText) findView(R.id.tv_inventory);
		tv_weight = (EditText) findView(R.id.tv_weight);

		referenceValue = (TextView) findView(R.id.referenceValue);
		referenceValueLin = findView(R.id.referenceValueLin);

		water_reducing_value = (TextView) findView(R.id.water_reducing_value);

		commodity_information = (TextView) findView(R.id.commodity_information);
		linrar_attribute = (LinearLayout) findView(R.id.linrar_attribute);
		tv_unit_right = (TextView) findView(R.id.tv_unit_right);
		line_big = (LinearLayout) findView(R.id.line_big);
		et_Water_reducing_weight = (EditText) findView(R.id.et_Water_reducing_weight);
		EditFilterUtils.onFilter(tv_inventory);
		tv_editor.setVisibility(View.VISIBLE);
		commodity_information.setVisibility(View.VISIBLE);
		tv_number.setVisibility(View.GONE);

		titleView.setTitleText("商品详情");

		// View mode: the editable fields stay disabled until the edit button is tapped.
		ev_content.setEnabled(false);
		tv_price.setEnabled(false);
		tv_inventory.setEnabled(false);
		tv_weight.setEnabled(false);

		et_Water_reducing_weight.setEnabled(false);
		// 设置输入框，只能输入数字和小数点
		char[] ch = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.' };
		EditFilterUtils.onFilterAddSubtract(et_Water_reducing_weight, ch);

		// 获取商品详情
		getEtchStoreProduct();

		// 标题栏点击监听事件
		titleView.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In edit mode, the back button asks whether to discard the edit, and
				// onSaveDataCallback finishes the activity when the user confirms. In view mode it
				// finishes the activity directly.
				if (!isEditor) {// 编辑
					// 判断是否要放弃此次编辑
					DialogManager dialogManager = new DialogManager();
					dialogManager.setSaveDataCallback(AddProductImageFragment.this);
					DialogManager.isSaveData(getActivity(), 1, "是否放弃此次编辑?");
				} else {
					getActivity().finish();
				}
			}
		});

	}

	/**
	 * tv_unit is routed to onClick too, but the click is ignored unless the fragment is in edit
	 * mode.
	 */
	@Override
	public void initListener(View... view) {
		imgBtn_first.setOnClickListener(this);
		imgBtn_second.setOnClickListener(this);
		imgBtn_third.setOnClickListener(this);
		tv_editor.setOnClickListener(this);
		tv_unit.setOnClickListener(this);
	}

	/**
	 * Each image tap and the edit button first check the store status. When it is "4", a
	 * store-stopped dialog is shown and nothing else happens. An image tap records which frame was
	 * tapped and marks that slot as modified (2). uploadData then treats a local path in that slot
	 * as a new file to upload.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtn_first:

			// 判断店铺是否可操作

			if ("4".equals(MyApp.getInstance().storeInfo.status)) {

				DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");

			} else {

				currentSelectImageFrame = 1;
				currentImageFirst = 2;
				previewImage();
			}
			break;
		case R.id.imgBtn_second:
			// 判断店铺是否可操作

			if ("4".equals(MyApp.getInstance().storeInfo.status)) {

				DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");

			} else {

				currentSelectImageFrame = 2;
				currentImageSecond = 2;
				previewImage();
			}
			break;
		case R.id.imgBtn_third:
			// 判断店铺是否可操作

			if ("4".equals(MyApp.getInstance().storeInfo.status)) {

				DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");

			} else {

				currentSelectImageFrame = 3;
				currentImageThird = 2;
				previewImage();
			}
			break;
		case R.id.tv_editor:
			// 判断店铺是否可操作

			if ("4".equals(MyApp.getInstance().storeInfo.status)) {

				DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");

			} else {

				// 隐藏键盘
				closeKeyBoard(AddProductImageFragment.this.tv_unit);

				// First tap: enter edit mode. The button turns into a green "save" button and the
				// numeric and description fields become editable.
				if (isEditor) {
					tv_editor.setText("保存");
					tv_editor.setTextColor(Color.parseColor("#30C261"));
					tv_editor.setBackground(getResources().getDrawable(R.drawable.round_green));

					tv_price.setEnabled(true);
					tv_inventory.setEnabled(true);
					tv_weight.setEnabled(true);
					/**
					 * * 是否可编辑减水重量 *
					 */
					String deductWeightTop = mDetails.deductWeightTop;
					deductWeightTop = MyTextUtils.getStringZero(deductWeightTop);
					String deductWeight = mDetails.deductWeight;
					deductWeight = MyTextUtils.getStringZero(deductWeight);
					// The water-reduction field becomes editable only when either the upper limit
					// or the current deducted weight is non-zero. For example, a limit of "0" with
					// a current value of "1.5" enables it, while both "0" leaves it disabled.
					double parseDouble = Double.parseDouble(deductWeightTop);
					double deductWeightDouble = Double.parseDouble(deductWeight);
					if (parseDouble != 0.0 && parseDouble != 0.0) {
						et_Water_reducing_weight.setEnabled(true);
					} else if (deductWeightDouble != 0.0 && deductWeightDouble != 0.0) {
						et_Water_reducing_weight.setEnabled(true);
					} else {
						et_Water_reducing_weight.setEnabled(false);

					}

					ev_content.setEnabled(true);

					tv_unit_right.setVisibility(View.VISIBLE);
					tv_number.setVisibility(View.VISIBLE);

					/**
					 * * 光标处理 *
					 */
					tv_price.setSelection(tv_price.getText().length());
					// Puts each cursor at the end of its existing text so the user can type on
					// after the current value.
					tv_inventory.setSelection(tv_inventory.getText().length());
					tv_weight.setSelection(tv_weight.getText().length());
					et_Water_reducing_weight.setSelection(et_Water_reducing_weight.getText().length());

					// The next tap on the same button takes the save branch below.
					isEditor = false;
				} else {

					// Save branch. The checks run in order: parse the price, parse the
					// water-reduction weight, compare it with the limit, then check the price
					// against the platform reference. Any failed check returns and leaves the
					// fragment in edit mode.
					String unit = tv_unit.getText().toString().trim();
					/**
					 * * 对价格提示 *
					 */
					String price = tv_price.getText().toString().trim();
					price = MyTextUtils.getStringZero(price);
					String cattyTopPrice = mDetails.cattyTopPrice;
					String pieceBottomPrice = mDetails.pieceBottomPrice;
					double cattyTopPriceDouble = Double.parseDouble(cattyTopPrice);
					double pieceBottomPriceDouble = Double.parseDouble(pieceBottomPrice);
					double priceDouble;
					try {
						// A price that cannot be parsed shows a prompt and aborts the save.
						priceDouble = Double.parseDouble(price);
					} catch (NumberFormatException e) {
						DialogManager.goodsPrompt(getActivity(), "请填写正确的商品价格");
						return;
					}
					String deductWeightTop = mDetails.deductWeightTop;
					deductWeightTop = MyTextUtils.getStringZero(deductWeightTop);
					double parseDouble = Double.parseDouble(deductWeightTop);
					// 减水重量
					String trim = et_Water_reducing_weight.getText().toString().trim();

					double trimDouble;
					try {
						// An empty water-reduction field counts as 0, so it always passes the
						// limit check.
						trimDouble = TextUtils.isEmpty(trim) ? 0 : Double.parseDouble(trim);
					} catch (NumberFormatException e) {
						DialogManager.goodsPrompt(getActivity(), "请填写正确的减水重量");
						return;
					}
					// 如果减水重量 超出上限值
					if (trimDouble > parseDouble) {

						// With a limit of 2, an entry of 2.5 shows the red message and aborts,
						// while exactly 2 passes and restores the gray hint.
						water_reducing_value.setText("减水重量已超过上限值" + deductWeightTop + "斤");
						water_reducing_value.setTextColor(Color.parseColor("#FD817B"));
						return;
					} else {

						water_reducing_value.setText("该商品减水重量上限为" + deductWeightTop + "斤");
						water_reducing_value.setTextColor(Color.parseColor("#999999"));
					}
					String value = "";
					// The reference-price check runs only while isSave is true. With any unit
					// other than "件" or "斤", isUpload stays false and the save goes straight
					// through.
					if (isSave) {
						// For "件", a price below pieceBottomPrice warns. For "斤", a price above
						// cattyTopPrice warns. Both checks apply only when mDetails.status is "1".
						// Example: unit "斤", cattyTopPrice 5, status "1": a price of 6 warns, and
						// a price of 4 saves directly.
						if (unit.equals("件")) {
							if (priceDouble < pieceBottomPriceDouble && "1".equals(mDetails.status)) {
								value = "价格已低于平台参考价" + mDetails.pieceBottomPrice + "元/" + unit;
								isUpload = true;

							} else {
								isUpload = false;
							}

						} else if (unit.equals("斤")) {
							if (priceDouble > cattyTopPriceDouble && "1".equals(mDetails.status)) {
								value = "价格已超出平台参考价" + mDetails.cattyTopPrice + "元/" + unit;
								isUpload = true;
							} else {
								isUpload = false;
							}
						}
					} else {
						isUpload = false;
					}
					if (isUpload) {
						// On a warning, the dialog is shown with this fragment passed in, and
						// updateDetails is not called from here.
						DialogManager.edit_add_product_image(getActivity(), value, this);

					} else {
						isSave = true;
						updateDetails();
					}
				}
			}
			break;

		// The unit popup opens only in edit mode.
		case R.id.tv_unit:
			// 选择重量单位
			if (!isEditor) {
				showAllPopWindow();
			}
			break;
		}
	}

	/**
	 * 隐藏键盘
	 */
	public static void closeKeyBoard(TextView tv) {
		// Hides the soft keyboard from the window that holds the given view, and only if the input
		// method is currently active.
		InputMethodManager imm = (InputMethodManager) tv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(tv.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * 销售单位
	 */
	private Map<String, String> li_sales_unit = new TreeMap<>();
	/**
	 * True while no new local image file has been attached in uploadData. In that case the file
	 * upload is skipped. It is reset to true after an upload succeeds or after an exception while
	 * attaching files.
	 */
	private boolean isDeletePicture = true;


	/**
	 * Creates the popup on first use and refreshes its list from li_sales_unit on later calls.
	 * Each call toggles the popup between shown and dismissed, anchored on line_big.
	 */
	private void showAllPopWindow() {

		if (pop_all_action == null) {
			pop_all_action = new ActionSheetPopWindow(activity, li_sales_unit, -1, false);

			pop_all_action.setListener(itemClick);
			pop_all_action.setButtonVisibility(false);

		} else {
			pop_all_action.updateListData(li_sales_unit, -1, false);
		}

		// 显示或关闭弹框
		pop_all_action.showOrDismissPopupWindow(line_big);
	}

	/**
	 * The clicked position is used both as the tag, later sent as saleUnit, and as the string key
	 * into li_sales_unit. For example, position 2 shows the value stored under "2". So the popup's
	 * positions must match the keys of saleUnitOptions.
	 */
	private ActionSheetPopWindow.ActionSheetItemClick itemClick = new ActionSheetPopWindow.ActionSheetItemClick() {

		@Override
		public void onPopWindowDismiss(PopupWindow popupWindow) {
		}

		@Override
		public void actionSheetItemClick(int position) {
			try {
				isSave = true;
				tv_unit.setTag(position);
				tv_unit.setText(li_sales_unit.get(String.valueOf(position)));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 上传更新供货价格，商品库存，商品重量，销售单位
	 */
	public void updateDetails() {
		// Checks, in order, that the unit, price (when isPrice), stock and weight are not empty.
		// The first empty one shows a prompt and aborts before any request is made.
		String trim_unit = tv_unit.getText().toString().trim();
		if (TextUtils.isEmpty(trim_unit)) {
			DialogManager.goodsPrompt(getActivity(), "请选择销售单位");
			return;
		}
		String price = "";
		if (isPrice) {
			price = tv_price.getText().toString().trim();
			if (TextUtils.isEmpty(price)) {
				DialogManager.goodsPrompt(getActivity(), "请填写商品价格");
				return;
			}
		}
		String inventory = tv_inventory.getText().toString().trim();
		if (TextUtils.isEmpty(inventory)) {
			DialogManager.goodsPrompt(getActivity(), "请填写商品库存");
			return;
		}
		String weight = tv_weight.getText().toString().trim();
		if (TextUtils.isEmpty(weight)) {
			DialogManager.goodsPrompt(getActivity(), "请填写商品单件重量");
			return;
		}

		/**
		 * 减水重量
		 */

		String deductWeight = et_Water_reducing_weight.getText().toString().trim();

		// Blank becomes "0". Otherwise the value is reformatted to one decimal, so "3" becomes
		// "3.0" and "1.26" becomes "1.3", and the result is written back into the field.
		if (deductWeight.equals("")) {
			deductWeight = "0";
		} else {

			double parseDouble = Double.parseDouble(deductWeight);
			DecimalFormat df = new DecimalFormat("0.0");
			deductWeight = df.format(parseDouble);
		}
		et_Water_reducing_weight.setText(deductWeight);

		// Sends the tag, which is the unit key from showText or from the popup click, not the
		// displayed name.
		String unit = tv_unit.getTag().toString().trim();
		String content = ev_content.getText().toString().trim();
		AjaxParams params = new AjaxParams();
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		params.put("supplyProductId", mDetails.supplyProductId);
		params.put("saleUnit", unit);

		params.put("unitWeight", weight);
		if (isPrice)
			params.put("price", price);
		params.put("stock", inventory);
		params.put("descriptive", content);
		params.put("deductWeight", deductWeight);
		// productImg has a value only if uploadData has run in this fragment's life.
		params.put("productImg", productImg);

		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
		fh.post("https://api.example/product/editStoreProductInfo.do", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissMyDialog();
				if (isAdded())
					showMessage("编辑失败,请稍后再试");

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BasicAllResponseInfo<String>>() {
					}.getType();
					BasicAllResponseInfo<String> fromJson = gson.fromJson(t.toString(), type);
					showMessage(fromJson.msg);
					if (fromJson.success) {

						mDetails.stock = inventory;
						mDetails.unitWeight = weight;
						mDetails.saleUnitName = trim_unit;
						// With no image change, productImg is null, so the list fetched earlier is
						// kept.
						if (productImg == null) {
							mDetails.productImg = imgUrl;
						} else {
							mDetails.productImg = productImg;
						}

						if (isPrice)
							mDetails.price = tv_price.getText().toString().trim();
						tv_editor.setText("编辑");
						isEditor = true;
						tv_editor.setTextColor(getResources().getColor(R.color.goods_details));
						tv_editor.setBackground(getResources().getDrawable(R.drawable.round_brown));

						tv_number.setVisibility(View.GONE);
						tv_unit_right.setVisibility(View.INVISIBLE);

						ev_content.setEnabled(false);
						tv_price.setEnabled(false);
						tv_inventory.setEnabled(false);
						tv_weight.setEnabled(false);
						et_Water_reducing_weight.setEnabled(false);

						getActivity().finish();

					} else {
						AppErrorCodeUtils.errorCode(getActivity(), fromJson.code, fromJson.msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dismissMyDialog();
				}
			}
		});

	}

	private void previewImage() {

		ArrayList<String> li_path = new ArrayList<>();

		// LinkedHashMap keeps the first, second, third order, which map_firstValue (a HashMap)
		// does not promise.
		Map<Integer, String> map_finalSelect = new LinkedHashMap<>();
		map_finalSelect.put(imgBtn_first.getId(), "");
		map_finalSelect.put(imgBtn_second.getId(), "");
		map_finalSelect.put(imgBtn_third.getId(), "");
		// 获取图片地址，对应显示在哪一个位置上
		if (map_firstValue.size() > 0) {
			Set<Integer> set_key = map_firstValue.keySet();
			for (Iterator<Integer> it_key = set_key.iterator(); it_key.hasNext();) {
				Integer key = it_key.next();
				String bigImagePath = map_firstValue.get(key);
				if (key.equals(imgBtn_first.getId())) { // 当前放置第一张
					if (imageFirst) {
						map_finalSelect.put(key, bigImagePath);
					} else {
						if (bigImagePath.contains("http://")) {
							map_finalSelect.put(key, bigImagePath);
						} else {
							bigImagePath = "http://images.example/supply/product/" + bigImagePath;
							map_finalSelect.put(key, bigImagePath);
						}
					}
				} else if (key.equals(imgBtn_second.getId())) { // 当前放置第二张
					if (imageSecond) {
						map_finalSelect.put(key, bigImagePath);
					} else {
						if (bigImagePath.contains("http://")) {
							map_finalSelect.put(key, bigImagePath);
						} else {
							bigImagePath = "http://images.example/supply/product/" + bigImagePath;
							map_finalSelect.put(key, bigImagePath);
						}
					}
				} else if (key.equals(imgBtn_third.getId())) { // 当前放置第三张
					if (imageThird) {
						map_finalSelect.put(key, bigImagePath);
					} else {
						if (bigImagePath.contains("http://")) {
							map_finalSelect.put(key, bigImagePath);
						} else {
							bigImagePath = "http://images.example/supply/product/" + bigImagePath;
							map_finalSelect.put(key, bigImagePath);
						}
					}
				}
			}
		}
		Set<Integer> set_key = map_finalSelect.keySet();
		for (Iterator<Integer> it_key = set_key.iterator(); it_key.hasNext();) {
			Integer key = it_key.next();
			String content = map_finalSelect.get(key);
			if (!TextUtils.isEmpty(content))
				li_path.add(content);
		}

		// 计算当前选中位置
		int position = currentSelectImageFrame - 1;
		// The index is the frame minus 1, lowered once for each earlier slot with no entry.
		// Example: frame 3 with slot 1 missing and slot 2 filled gives 3-1-1 = 1, the second item
		// of the list. Only a missing key (null) lowers the index, not an empty string.
		switch (currentSelectImageFrame) {
		case 2:
			if (map_firstValue.get(imgBtn_first.getId()) == null)
				position--;
			break;
		case 3:
			if (map_firstValue.get(imgBtn_first.getId()) == null)
				position--;
			if (map_firstValue.get(imgBtn_second.getId()) == null)
				position--;
			break;
		default:
			break;
		}
		Intent intent = new Intent(activity, BrowseMoreImageActivity.class);
		intent.putExtra("position", position);
		if (mDetails != null) {
			intent.putExtra("supplyProductId", mDetails.supplyProductId);
		}
		intent.putStringArrayListExtra("path", li_path);
		// Request code 2000 is matched in onActivityResult.
		startActivityForResult(intent, 2000);
	}

	/**
	 * Acts only on RESULT_OK for request 2000 with "modify" true. If the pictures were edited, all
	 * three slots are marked changed, the buttons are redrawn from the returned list, and an
	 * upload starts when the product has an id.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((resultCode == Activity.RESULT_OK) && (requestCode == 2000)) {
			boolean booleanExtra = data.getBooleanExtra("modify", false);
			if (booleanExtra) {

				ArrayList<String> arrayList = data.getStringArrayListExtra("list");

				boolean isEditorPicture = data.getBooleanExtra("isEditorPicture", false);
				if (isEditorPicture) {
					imageFirst = true;
					imageSecond = true;
					imageThird = true;
					currentImageFirst = 2;
					currentImageSecond = 2;
					currentImageThird = 2;
					onPictureCallback(arrayList);
				}

				if (mDetails != null) {
					if (isEditorPicture) { // 修改图片
						if (mDetails.supplyProductId == null || mDetails.supplyProductId.equals("")) {

						} else {
							// Marks a pictures-only update. updateProductImage then stores
							// productImg into mDetails and does not go on to updateDetails.
							isupLoadPictures = true;
							uploadData();
						}
					}
				}
			}
		}

	}

	/**
	 * 获取商品详情
	 */
	public void getEtchStoreProduct() {
		// Fetches the product with the store id and prodid. Success shows the content and fills it
		// through showText. An HTTP failure or success=false shows the failure placeholder
		// instead, and tapping it calls this method again.
		final AjaxParams params = new AjaxParams();
		params.put("supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId);
		params.put("supplyProductId", prodid);

		FinalHttp fh = new FinalHttp();
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
		fh.post("https://api.example/product/fetchStoreProduct.do", params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				// isAdded guards showing the dialog when the fragment is no longer attached.
				if (isAdded())
					showLoadingDialog();
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isAdded())
					showMessage("获取详情失败");
				dismissMyDialog();

				mFailure.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BasicAllResponseInfo<ProductDetails>>() {
					}.getType();
					// The body is read as BasicAllResponseInfo<ProductDetails>. Any parse or
					// display exception is only printed, and the finally block closes the loading
					// dialog.
					BasicAllResponseInfo<ProductDetails> fromJson = gson.fromJson(t.toString(), type);
					if (fromJson.success) {

						mFailure.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);

						ProductDetails details = fromJson.obj;

						showText(details);
					} else {
						mFailure.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						showMessage(fromJson.msg);
						AppErrorCodeUtils.errorCode(getActivity(), fromJson.code, fromJson.msg);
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
	 * Ignores null. Otherwise it stores the details in the static mDetails and fills every field.
	 * On the labels, the text holds the display name and the tag holds the matching id.
	 */
	private void showText(ProductDetails details) {
		if (details != null) {
			mDetails = details;

			// productInfo is created on first use and afterwards only has its
			// supplyPlatformProductId refreshed.
			if (productInfo == null) {
				productInfo = new ProductManageInfo();
				productInfo.supplyPlatformProductId = mDetails.supplyPlatformProductId;
			} else {
				productInfo.supplyPlatformProductId = mDetails.supplyPlatformProductId;
			}
			tv_name.setText(details.productName);
			commodity_type.setText(details.typeName);
			tv_unit.setText(details.saleUnitName);
			tv_unit.setTag(details.saleUnit);
			tv_origin.setText(details.localityName);
			tv_origin.setTag(details.supplyProductLocalityId);

			tv_level.setText(details.levelName);
			tv_level.setTag(details.level);

			tv_pack.setText(details.packName);
			tv_pack.setTag(details.pack);

			tv_brand.setText(details.brandName);
			tv_brand.setTag(details.supplyProductBrandId);

			tv_price.setText(details.price);
			tv_inventory.setText(details.stock);
			tv_weight.setText(details.unitWeight);

			ev_content.setText(details.descriptive);
			tv_product_id.setText(details.productNumber);

			/**
			 * 减水重量及上限提示
			 */

			String deductWeight = details.deductWeight;
			deductWeight = MyTextUtils.getStringZero(deductWeight);
			et_Water_reducing_weight.setText(deductWeight);

			String deductWeightTop = details.deductWeightTop;
			deductWeightTop = MyTextUtils.getStringZero(deductWeightTop);
			water_reducing_value.setText("该商品减水重量上限为" + deductWeightTop + "斤");
			water_reducing_value.setTextColor(Color.parseColor("#999999"));
			/**
			 * 将销售单位类型提取出来
			 */
			String result = ResolveJsonHelper.ObjectToJson(details.saleUnitOptions);
			// Each key/value pair of saleUnitOptions is put into li_sales_unit. Repeated fetches
			// overwrite equal keys but never remove old ones.
			try {
				JSONObject json = new JSONObject(result);
				for (Iterator iter = json.keys(); iter.hasNext();) {
					String key = (String) iter.next();
					String value = json.getString(key);
					li_sales_unit.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			/**
			 * 显示商品属性信息
			 */
			ArrayList<ProductDetails.DetailsAttributeInfo> properties = details.properties;
			// A null or empty property list hides the container. Otherwise one row is inflated per
			// property and appended to whatever the container already holds.
			if (properties != null) {
				if (properties.size() == 0)
					linrar_attribute.setVisibility(View.GONE);
				else {
					linrar_attribute.setVisibility(View.VISIBLE);
					for (ProductDetails.DetailsAttributeInfo attribute : properties) {
						View view = View.inflate(getActivity(), R.layout.linrar_attribute_item, null);
						TextView name = (TextView) view.findViewById(R.id.name);
						TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
						name.setText(attribute.name);
						tv_size.setText(attribute.value);
						linrar_attribute.addView(view);
					}
				}
			} else {
				linrar_attribute.setVisibility(View.GONE);
			}

			/**
			 * 商品图片的展示
			 */
			imgUrl = details.productImg;

			// Fills map_firstValue and the three buttons from the comma-separated list.
			setPicture(imgUrl);

		}
	}

	/**
	 * 上传修改后的商品图片，并更新商品图片信息
	 */
	public void uploadData() {
		// Without a logged-in user, it only shows a toast. Otherwise it builds two request sets:
		// params carries the image files for the upload endpoint, and updateParams carries the
		// store, product and joined image list for updateProductImage.
		MyApp application = MyApp.getInstance();
		UserInfo userInfo = application.userInfo;
		if (userInfo == null) {
			ToastUtil.shortToast(application, "当前用户失效，请重新登录");
		} else {
			if (isAdded())
				showLoadingDialog();

			final AjaxParams params = new AjaxParams();
			final AjaxParams updateParams = new AjaxParams();

			params.put("appType", "A3"); // 产品代码
			params.put("fileType", "B1"); // 文件类型
			params.put("thumbnail", "true"); // 是否生成缩略图
			params.put("rename", "false"); // 是否重命名
			params.put("reqSource", "A3"); // 请求来源

			updateParams.put("supplyStoreId", application.storeInfo.supplyStoreId);
			updateParams.put("supplyProductId", prodid);

			// type comes from the isspec argument. A value of 1 sends "2", and any other value
			// sends "1,3".
			if (type == 1) {
				updateParams.put("type", "2");
			} else {
				updateParams.put("type", "1,3");
			}

			/**
			 * 实现图片保存功能 *
			 */
			try {
				String image1 = map_firstValue.get(imgBtn_first.getId());
				if (image1 != null && !image1.equals("-1") && currentImageFirst == 2 && !image1.contains("http://")
						&& !image1.equals("")) {
					isDeletePicture = false;

					params.put("image1", new File(image1));
				}
				String image2 = map_firstValue.get(imgBtn_second.getId());
				if (image2 != null && !image2.equals("-1") && currentImageSecond == 2 && !image2.contains("http://")
						&& !image2.equals("")) {
					isDeletePicture = false;

					params.put("image2", new File(image2));
				}

				String image3 = map_firstValue.get(imgBtn_third.getId());
				if (image3 != null && !image3.equals("-1") && currentImageThird == 2 && !image3.contains("http://")
						&& !image3.equals("")) {
					isDeletePicture = false;

					params.put("image3", new File(image3));
				}
			} catch (Exception e) {
				this.isDeletePicture = true;
				e.printStackTrace();
			}

			// Builds productImg one slot at a time. An unchanged slot gives its stored name, a
			// changed slot gives the last "/" segment of its path, and an empty slot gives "_".
			// Example: slot 1 unchanged "a.jpg", slot 2 local "/x/b.jpg", slot 3 empty gives
			// "a.jpg,b.jpg,_", and setPicture skips "_" when reading such a list back.
			String imgBtn_firsts = map_firstValue.get(imgBtn_first.getId());
			if (imgBtn_firsts != null && !imgBtn_firsts.equals("-1") && !imgBtn_firsts.equals("")) {
				if (currentImageFirst == 1) {
					productImg = imgBtn_firsts;
				} else {
					String[] split = imgBtn_firsts.split("/");
					productImg = split[split.length - 1];
				}
			} else {
				productImg = "_";
			}

			String imgBtn_seconds = map_firstValue.get(imgBtn_second.getId());
			if (imgBtn_seconds != null && !imgBtn_seconds.equals("-1") && !imgBtn_seconds.equals("")) {
				if (currentImageSecond == 1) {
					productImg = productImg + "," + imgBtn_seconds;
				} else {
					String[] split = imgBtn_seconds.split("/");
					productImg = productImg + "," + split[split.length - 1];
				}
			} else {
				productImg = productImg + ",_";
			}

			String imgBtn_thirds = map_firstValue.get(imgBtn_third.getId());
			if (imgBtn_thirds != null && !imgBtn_thirds.equals("-1") && !imgBtn_thirds.equals("")) {
				if (currentImageThird == 1) {
					productImg = productImg + "," + imgBtn_thirds;
				} else {
					String[] split = imgBtn_thirds.split("/");
					productImg = productImg + "," + split[split.length - 1];
				}
			} else {
				productImg = productImg + ",_";
			}

			updateParams.put("productImg", productImg);

			// No file to upload. In view mode, or in a pictures-only update, the image list is
			// posted directly. Otherwise updateDetails saves the fields.
			if (isDeletePicture) {

				if (isEditor) { // 不保存数据，只保存图片

					updateProductImage(updateParams);
				} else { // 保存数据的同时，图片也要保存

					if (isupLoadPictures) {

						updateProductImage(updateParams);

					} else {

						updateDetails();
					}
				}

			} else {

				// Uploads the files first. Only after a successful response does it post the image
				// list. In view mode that post happens only for a pictures-only update. A failure
				// shows a message, closes the dialog and leaves isDeletePicture false.
				String url = "https://upload.example/uploadImage.do";
				FinalHttp fh = new FinalHttp();
				fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
				fh.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (isAdded())
							showMessage(getString(R.string.request_failure));
						dismissMyDialog();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						dismissMyDialog();
						try {
							if (t != null) {
								Gson gson = new Gson();
								Type type = new TypeToken<BasicAllResponseInfo<String>>() {
								}.getType();
								BasicAllResponseInfo<String> fromJson = gson.fromJson(t.toString(), type);
								if (fromJson.success) {

									if (isEditor) {
										if (isupLoadPictures) {

											updateProductImage(updateParams);
										}
									} else {
										updateProductImage(updateParams);
									}

									isDeletePicture = true;
								} else {
									AppErrorCodeUtils.errorCode(activity, fromJson.code, fromJson.msg);
									showMessage(fromJson.msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}

		}
	}

	private boolean isupLoadPictures = false;

	/**
	 * 单纯修改图片 *
	 */
	private void updateProductImage(AjaxParams params) {
		// Posts the image list only when storeInfo is present. On success, if the fragment is in
		// edit mode and this is not a pictures-only update, it goes on to updateDetails. A
		// pictures-only update stores productImg into mDetails. Every success clears
		// isupLoadPictures. Parse errors are dropped without a message.
		UserStoreInfo userStoreInfo = MyApp.getInstance().storeInfo;
		if (userStoreInfo != null) {

			FinalHttp fh = new FinalHttp();
			if (isAdded())
				showLoadingDialog();
			fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token.trim());
			fh.post("https://api.example/product/updateProductImage.do", params, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissMyDialog();

				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					dismissMyDialog();
					if (t != null && t.length() > 0) {
						try {
							JSONObject json = new JSONObject(t);
							Boolean success = json.getBoolean("success");
							if (success) {
								// 图片更新成功,编辑状态下继续保存商品详情

								if (isEditor) {

								} else if (isEditor || !isEditor && !isupLoadPictures) {

									updateDetails();

								}
								if (isupLoadPictures) {

									mDetails.productImg = productImg;
								}
								isupLoadPictures = false;
							} else {
								// 展示错误信息
								showMessage(json.getString("msg"));
								AppErrorCodeUtils.errorCode(activity, json.getString("code"), json.getString("msg"));
							}
						} catch (Exception e) {
						}
					}
				}
			});
		}

	}

	/**
	 * 价格超出平台参考价时是否需要提示
	 */
	private boolean isUpload = false;

	/**
	 * Attaches the description counter watcher and the retry click on the failure view. initData
	 * calls it after init() has looked up those views.
	 */
	private void isPicture() {
		ev_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				length = s.length();
				// The counter is updated through mHandler rather than written directly in the
				// callback.
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mFailure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getEtchStoreProduct();

			}
		});
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. Only
	 * message 1 is handled, and it redraws the counter from length.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_number.setText(length + "/40");
				break;
			}
		}
	};

	/**
	 * 根据图片地址设置对应控件显示的图片
	 * 
	 * @param imgUrl
	 */
	private void setPicture(String imgUrl) {
		// Skips null, an empty string and the literal "null". List items 0 to 2 go to the three
		// slots, items past index 2 are ignored, and empty or "_" items leave their slot unset.
		// Example: "a.jpg,_,c.jpg" fills slots 1 and 3, each drawn from the image host plus the
		// file name.
		if (imgUrl != null && !imgUrl.equals("null")  && imgUrl.length() > 0) {

			String[] split2 = imgUrl.split(",");
			if (split2.length > 0) {
				for (int i = 0; i < split2.length; i++) {
					if ((!TextUtils.isEmpty(split2[i])) && (!split2[i].equals("_"))) {
						String bigImagePath = split2[i];

						switch (i) {
						case 0:
							map_firstValue.put(imgBtn_first.getId(), bigImagePath);
							ImageLoader.getInstance().displayImage("http://images.example/supply/product/" + bigImagePath, imgBtn_first, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
							break;

						case 1:
							map_firstValue.put(imgBtn_second.getId(), bigImagePath);
							ImageLoader.getInstance().displayImage("http://images.example/supply/product/" + bigImagePath, imgBtn_second, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
							break;

						case 2:
							map_firstValue.put(imgBtn_third.getId(), bigImagePath);
							ImageLoader.getInstance().displayImage("http://images.example/supply/product/" + bigImagePath, imgBtn_third, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
							break;
						}

					}
				}
			}
		}
	}

	public void onPictureCallback(List<String> li_url) {
		if (li_url != null) {
			if (li_url.size() == 0) {
				map_firstValue.clear();
				imgBtn_first.setImageDrawable(getResources().getDrawable(R.drawable.take_pic_icon));
				imgBtn_second.setImageDrawable(getResources().getDrawable(R.drawable.take_pic_icon));
				imgBtn_third.setImageDrawable(getResources().getDrawable(R.drawable.take_pic_icon));
			} else if (li_url.size() == 1) { // 表示只有一张图片
				String bigImagePath = li_url.get(0);
				map_firstValue.put(imgBtn_first.getId(), bigImagePath);
				// 清除其他
				map_firstValue.put(imgBtn_second.getId(), "");
				map_firstValue.put(imgBtn_third.getId(), "");

				if (bigImagePath.contains("http://")) {
					ImageLoader.getInstance().displayImage(bigImagePath, imgBtn_first, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				} else {
					ImageLoader.getInstance().displayImage("file://" + bigImagePath, imgBtn_first, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				}
				imgBtn_second.setImageDrawable(getResources().getDrawable(R.drawable.take_pic_icon));
				imgBtn_third.setImageDrawable(getResources().getDrawable(R.drawable.take_pic_icon));
			} else if (li_url.size() == 2) {// 两张图片
				String bigImagePath = li_url.get(0);
				String bigImagePath1 = li_url.get(1);
				map_firstValue.put(imgBtn_first.getId(), bigImagePath);
				map_firstValue.put(imgBtn_second.getId(), bigImagePath1);
				// 清除其他
				map_firstValue.put(imgBtn_third.getId(), "");
				if (bigImagePath.contains("http://")) {
					ImageLoader.getInstance().displayImage(bigImagePath, imgBtn_first, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				} else {
					ImageLoader.getInstance().displayImage("file://" + bigImagePath, imgBtn_first, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				}
				if (bigImagePath1.contains("http://")) {
					ImageLoader.getInstance().displayImage(bigImagePath1, imgBtn_second, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				} else {
					ImageLoader.getInstance().displayImage("file://" + bigImagePath1, imgBtn_second, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				}
				imgBtn_third.setImageDrawable(getResources().getDrawable(R.drawable.take_pic_icon));
			} else if (li_url.size() == 3) { // 三张图片
				String bigImagePath = li_url.get(0);
				String bigImagePath1 = li_url.get(1);
				String bigImagePath2 = li_url.get(2);
				map_firstValue.put(imgBtn_first.getId(), bigImagePath);
				map_firstValue.put(imgBtn_second.getId(), bigImagePath1);
				map_firstValue.put(imgBtn_third.getId(), bigImagePath2);

				if (bigImagePath.contains("http://")) {
					ImageLoader.getInstance().displayImage(bigImagePath, imgBtn_first, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				} else {
					ImageLoader.getInstance().displayImage("file://" + bigImagePath, imgBtn_first, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				}

				if (bigImagePath1.contains("http://")) {
					ImageLoader.getInstance().displayImage(bigImagePath1, imgBtn_second, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				} else {
					ImageLoader.getInstance().displayImage("file://" + bigImagePath1, imgBtn_second, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				}

				if (bigImagePath2.contains("http://")) {
					ImageLoader.getInstance().displayImage(bigImagePath2, imgBtn_third, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				} else {
					ImageLoader.getInstance().displayImage("file://" + bigImagePath2, imgBtn_third, MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
				}
			}
		}
	}

	private static final int REQUEST_TAKE_PHOTO_PERMISSION = 1;
	private ProductManageInfo productInfo;
	public boolean isSave = true;
	/**
	 * The comma-joined image list built by uploadData. It stays null until uploadData runs, and
	 * updateDetails sends it as productImg.
	 */
	String productImg;

	/**
	 * The message code is not used. Confirming the discard finishes the host activity without
	 * saving.
	 */
	@Override
	public void onSaveDataCallback(boolean isContinue, int mess) {
		if (isContinue) {
			// 用户要舍弃此次编辑,当前activity finish
			getActivity().finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Plain property holder whose toString prints three of its four fields, leaving out
	 * displayOrder.
	 */
	public class Properties {
		public String supplyPlatformProductPropertyNameId;
		@Override
		public String toString() {
			return "Properties [supplyPlatformProductPropertyNameId=" + supplyPlatformProductPropertyNameId
					+ ", valueCode=" + valueCode + ", value=" + value + "]";
		}
		public String valueCode;
		public String value;
		public String displayOrder;
	}
}
