/*
 * Shows the store's basic profile (owner name, phone, shop name, account number, branch) from the
 * app-wide MyApp store and user info, and lets the user toggle an edit mode through the title
 * right button. When the cached store name is missing, it fetches the profile through UserUtils
 * and fills the rows in onSuccessCallback. On save, localCalibration compares the rows with the
 * stored values, and a DialogManager confirmation is raised only when something differs. A
 * confirmed answer in onSaveDataCallback posts to the modify or add endpoint, and a successful
 * reply updates the shared storeInfo in place and notifies the optional SaveEditorCallback. The
 * isEditing flag is the shared state, flipped by onClick and flipped back on refusal, validation
 * failure or request failure.
 */
package com.daltalia.fragment.setting;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.UserLineInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.UserUtils;

import java.lang.reflect.Type;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UserBasicDocumentFragment extends BaseTitleFragment implements
		OnClickListener, UserUtils.QueryCallback,
		DialogManager.SaveDataCallback, DialogManager.EditorCallback {

	private Button title_left_btn;
	private TextView title_text_tv, title_right_btn;
	private UserLineInfo line_name, line_phone, line_shopName, line_cardNum,
			line_branchAddress;

	private boolean isEditing;// 是否处于编辑模式


	/**
	 * Listener told after a successful save; it stays null unless setSaveEditorCallback is called,
	 * and the save path checks for null.
	 */
	private SaveEditorCallback saveEditorCallback;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_user_info_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		title_left_btn = (Button) findView(R.id.title_left_btn);
		title_text_tv = (TextView) findView(R.id.title_text_tv);
		title_right_btn = (TextView) findView(R.id.title_right_btn);

		title_text_tv.setText(getString(R.string.user_info_tip));
		title_right_btn.setOnClickListener(this);
		// The edit/save button starts hidden here, so editing depends on it being made visible
		// elsewhere.
		title_right_btn.setVisibility(View.GONE);

		title_left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEditing) {
					// 放弃修改资料
					DialogManager.giveUpToModify(getActivity());
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}

			}
		});

		line_name = (UserLineInfo) findView(R.id.line_name);
		line_phone = (UserLineInfo) findView(R.id.line_phone);
		line_shopName = (UserLineInfo) findView(R.id.line_shopName);
		line_cardNum = (UserLineInfo) findView(R.id.line_cardNum);
		line_branchAddress = (UserLineInfo) findView(R.id.line_branchAddress);

		// Registers this fragment as the save and give-up listener on a DialogManager instance, so
		// that onSaveDataCallback and onEditorCallback can receive dialog answers.
		DialogManager dugu = new DialogManager();
		dugu.setSaveDataCallback(this);// 保存数据
		dugu.setEditorCallback(this);// 是否放弃修改

		// 基本资料接口的回调成功
		UserStoreInfo userInfoyes = MyApp.getInstance().storeInfo;
		// The profile fetch reports back through the QueryCallback set here, which lands in
		// onSuccessCallback to fill the rows.
		UserUtils utils = new UserUtils();
		utils.setCallback(this);
		// The profile is fetched when there is no cached store info or its name is null or empty;
		// otherwise the rows are filled straight from the cache.
		if (userInfoyes == null) {
			UserUtils.getInformation(getActivity());
		} else {

			if (userInfoyes.name == null || userInfoyes.name.equals("")) {
				// 请求接口
				UserUtils.getInformation(getActivity());
			} else {

				line_name.setRightText(MyTextUtils
						.getString(MyApp.getInstance().storeInfo.owner));// 真实姓名

				// The phone comes from a separate userInfo object, so it shows empty text when
				// that object is absent, even though store info exists.
				line_phone
						.setRightText(MyApp.getInstance().userInfo==null?"":MyTextUtils
								.getString(MyApp.getInstance().userInfo.username));// 手机号
				line_shopName
						.setRightText(MyTextUtils
								.getString(MyApp.getInstance().storeInfo.name));// 店名
				line_cardNum
						.setRightText(MyTextUtils
								.getString(MyApp.getInstance().storeInfo.accountNo));// 银行卡号
				line_cardNum.et_content
						.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置类型为数字
				line_branchAddress
						.setRightText(MyTextUtils
								.getString(MyApp.getInstance().storeInfo.subBranch));// 账户地址
			}
		}

	}

	@Override
	public void initListener(View... view) {
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.title_right_btn:// 编辑/保存

			UserStoreInfo user = MyApp.getInstance().storeInfo;

			// Editing is allowed only when store info exists and has a non-empty status; otherwise
			// the review dialog is shown and isEditing is left unchanged.
			if (user != null && !TextUtils.isEmpty(user.status)) {

				isEditing = isEditing ? false : true;

				if (isEditing) {// 开始进入编辑模式
					title_right_btn.setText("保存");

					// Only shop name, card number and branch become editable; the owner name and
					// phone rows stay read-only.
					line_shopName.setEditing(isEditing);
					line_cardNum.setEditing(isEditing);
					line_branchAddress.setEditing(isEditing);
					MyApp instance = MyApp.getInstance();
					String status = instance.storeInfo.status;
					if (status != null) {
						if (Integer.parseInt(status) == 5) {
						}
					}
				} else {// 保存模式

					MyApp instance = MyApp.getInstance();
					String status = instance.storeInfo.status;
					if (status != null) {
						// Status must be numeric text, or Integer.parseInt throws. Status "1"
						// raises dialog type 1 (modify an existing store), and any other number
						// raises type 2 (add a store); onSaveDataCallback maps these to the two
						// endpoints.
						if (Integer.parseInt(status) == 1) {

							// localCalibration returns true when nothing changed, and in that case
							// it has already switched the rows back to read-only, so no dialog is
							// needed.
							boolean isChange = localCalibration();// 信息是否未改动

							if (!isChange) {
								DialogManager.isSaveData(getActivity(), 1, null);// 信息变更
							}

						} else {
							boolean isModify = localCalibration();

							if (!isModify) {
								DialogManager.isSaveData(getActivity(), 2, null);
							}
						}
					}
				}

			} else {// 显示提示框
				DialogManager.showReview(getActivity(), false);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 保存修改资料
	 */
	private void saveEditData(String url, final boolean isAddMode) {

		final String name = line_name.getRightText();
		final String shopName = line_shopName.getRightText();
		final String accountno = line_cardNum.getRightText();
		final String branchAddress = line_branchAddress.getRightText();

		// For an empty shop name, onClick has already turned isEditing off, so flipping it
		// restores edit mode; the rows were never locked and the button still reads save.
		if (TextUtils.isEmpty(shopName)) {

			if (isAdded())
				showMessage(getString(R.string.user_info_shop_name_not_null));

			isEditing = !isEditing;

		} else {

			showLoadingDialog();

			AjaxParams params = new AjaxParams();

			params.put("name", shopName);

			// Add mode sends the owner name and an empty supplyStoreId; modify mode sends the
			// existing supplyStoreId instead and omits the owner.
			if (isAddMode) {

				params.put("owner", name);
				// 申请提交的supply_store_id传空串
				params.put("supplyStoreId", "");

			} else {
				// 供应商商店id
				params.put("supplyStoreId",
						MyApp.getInstance().storeInfo.supplyStoreId);
			}
			// Account number and branch are sent only when non-empty, so clearing one of them does
			// not send an empty value.
			if (!TextUtils.isEmpty(accountno)) {
				params.put("accountNo", accountno);
			}
			if (!TextUtils.isEmpty(branchAddress)) {
				params.put("subBranch", branchAddress);
			}
			params.put("idCard", "");
			params.put("location", "");

			FinalHttp fh = new FinalHttp();
			// Needs a non-null token in MyApp, or trim throws before the request is sent.
			fh.addHeader("Authorization",
					"Bearer " + MyApp.getInstance().token.trim());// 头部加上token
			System.out.println("===修改资料=====" + params);
			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					// A failed request restores edit mode so the user can retry without
					// re-entering the fields.
					isEditing = !isEditing;

					if (isAdded())
						showMessage(getString(R.string.request_failure));

					dismissMyDialog();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);

					try {
						System.out.println("===修改资料成功=====" + t);
						Gson gs = new Gson();

						// A TypeToken keeps the generic parameter, so Gson parses the reply as
						// BasicAllResponseInfo<String>.
						Type type = new TypeToken<BasicAllResponseInfo<String>>() {
						}.getType();

						BasicAllResponseInfo<String> info = gs.fromJson(
								t.toString(), type);

						// On success, the shared storeInfo is overwritten in place with the
						// submitted values and status "3", so other screens reading MyApp see the
						// new data.
						if (info.success) {

							MyApp instance = MyApp.getInstance();
							UserStoreInfo storeInfo = instance.storeInfo;

							String status = storeInfo.status;

							storeInfo.status = "3";
							storeInfo.name = shopName;
							storeInfo.accountNo = accountno;
							storeInfo.subBranch = branchAddress;

							if (null != saveEditorCallback) {
								saveEditorCallback.onEditorCallback();
							}

							if (status != null) {
								if (Integer.parseInt(status) == 5) {

								}
							}

							// isEditing is false at this point, so these calls lock the three rows
							// again.
							line_shopName.setEditing(isEditing);
							line_cardNum.setEditing(isEditing);
							line_branchAddress.setEditing(isEditing);

							title_right_btn.setText("编辑");

							if (isAddMode)
								MyApp.getInstance().storeInfo.status = "3";

						} else {
							// A server-side refusal is handed to AppErrorCodeUtils, and isEditing
							// is flipped back so the rows stay editable.
							AppErrorCodeUtils.errorCode(getActivity(),
									info.code, info.msg);
							isEditing = !isEditing;
						}

						showMessage("" + info.msg);

					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						dismissMyDialog();
					}

				}

			});

		}

	}

	/**
	 * Runs after the UserUtils fetch and reads storeInfo without a null check, so that fetch must
	 * have stored it.
	 */
	@Override
	public void onSuccessCallback() {

		line_name.setRightText(MyTextUtils
				.getString(MyApp.getInstance().storeInfo.owner));// 真实姓名

		line_phone.setRightText(MyApp.getInstance().userInfo==null?"":MyTextUtils
				.getString(MyApp.getInstance().userInfo.username));// 手机号
		line_shopName.setRightText(MyTextUtils
				.getString(MyApp.getInstance().storeInfo.name));// 店名
		line_cardNum.setRightText(MyTextUtils
				.getString(MyApp.getInstance().storeInfo.accountNo));// 银行卡号
		line_cardNum.et_content.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置类型为数字
		line_branchAddress
				.setRightText(MyTextUtils
						.getString(MyApp.getInstance().storeInfo.subBranch));// 账户地址

	}

	/**
	 * With mess 1 it posts to the modify endpoint and with mess 2 to the add endpoint; other
	 * values do nothing. A declined dialog flips isEditing back to true, keeping the rows
	 * editable.
	 */
	@Override
	public void onSaveDataCallback(boolean isContinue, int mess) {

		if (isContinue) {

			if (mess == 1) {

				saveEditData("https://supply.example/store/modifyStoreInfo.do", false);// 修改

			} else if (mess == 2) {

				saveEditData("https://supply.example/store/addStoreInfo.do", true);// 新增
			}

		} else {
			isEditing = isEditing ? false : true;
		}
	}

	/**
	 * 对当前的基本资料页面的信息进行校准，未改动过时返回true
	 */
	private boolean localCalibration() {

		boolean isModify = false;

		final String name = line_name.getRightText();
		final String shopName = line_shopName.getRightText();
		final String accountno = line_cardNum.getRightText();
		final String branchAddress = line_branchAddress.getRightText();

		UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
		String owner = storeInfo.owner;
		String storeName = storeInfo.name;
		String accountNo = storeInfo.accountNo;
		String subBranch = storeInfo.subBranch;

		if (TextUtils.equals(name, owner)) {
			if (TextUtils.equals(storeName, shopName)) {
				if (TextUtils.equals(accountNo, accountno)) {
					if (TextUtils.equals(subBranch, branchAddress)) {

						MyApp instance = MyApp.getInstance();
						String status = instance.storeInfo.status;
						if (status != null) {
							if (Integer.parseInt(status) == 5) {
							}
						}

						// Reached only when all four match; isEditing is already false from
						// onClick, so this locks the rows and resets the button label.
						line_shopName.setEditing(isEditing);
						line_cardNum.setEditing(isEditing);
						line_branchAddress.setEditing(isEditing);
						title_right_btn.setText("编辑");

						isModify = true;
					}
				}
			}
		}

		return isModify;
	}

	/**
	 * Only a confirmed give-up leaves the screen; otherwise the user stays in edit mode.
	 */
	@Override
	public void onEditorCallback(boolean isContinue) {
		if (isContinue) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Implemented by whoever needs to refresh after the profile is saved; it is called once per
	 * successful save.
	 */
	public interface SaveEditorCallback {
		void onEditorCallback();
	}

	public SaveEditorCallback getSaveEditorCallback() {
		return saveEditorCallback;
	}

	public void setSaveEditorCallback(SaveEditorCallback saveEditorCallback) {
		this.saveEditorCallback = saveEditorCallback;
	}

}
