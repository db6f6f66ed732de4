/*
 * Acts as a hub screen with a balance display and entries for the wallet, recharge, print service
 * and common problems. loadData first shows the balance cached on MyApp. Each onResume then calls
 * reGetBalance, which posts to the store info service with the stored token and replaces the shown
 * figure with the first store's balance from the reply. onStart reloads login information when a
 * user is signed in. Tapping the account area pushes MyWalletFragment onto the back stack; the
 * other entries start separate activities, and the back button finishes this activity.
 */
package com.daltalia.fragment.platformservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.CommonProblemActivity;
import com.daltalia.main.platformservice.PrintServiceActivity;
import com.daltalia.main.platformservice.RechargeActivity;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.myview.PlatformServiceLineLayout;
import com.daltalia.utils.ListDataSave;
import com.daltalia.utils.MyHandler;
import com.daltalia.utils.NetworkUtils;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UserUtils;
import com.cynovio.utils.ConfigUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PlatformServiceFragment extends BaseTitleFinishFragment implements
		View.OnClickListener {

	private Button mTitle_left_btn;
	private PlatformServiceLineLayout mLine_print;
	private PlatformServiceLineLayout mLine_recharge;
	private LinearLayout mLl_account;
	private TextView mTv_account_money;
	private TextView mTv_problem;
	/**
	 * Balance string copied from the cached store info in loadData.
	 */
	private String mBalance;

	private ListDataSave listDataSave;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_services_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		mTitle_left_btn = (Button) findView(R.id.services_title_left_btn);
		mLl_account = (LinearLayout) findView(R.id.ll_account);
		mLine_recharge = (PlatformServiceLineLayout) findView(R.id.line_recharge);
		mLine_print = (PlatformServiceLineLayout) findView(R.id.line_print);
		mTv_problem = (TextView) findView(R.id.tv_problem);
		mTv_account_money = (TextView) findView(R.id.tv_account_money);

		mTitle_left_btn.setOnClickListener(this);
		mLl_account.setOnClickListener(this);
		mLine_recharge.setOnClickListener(this);
		mLine_print.setOnClickListener(this);
		mTv_problem.setOnClickListener(this);

		// The cached value fills the label at once, before the reGetBalance reply arrives; for
		// example "120" is shown as "120.00".
		if (MyApp.getInstance().storeInfo != null) {
			mBalance = MyApp.getInstance().storeInfo.balance;
			double douBalance = Double.parseDouble(mBalance);
			DecimalFormat df = new DecimalFormat("######0.00");
			String format = df.format(douBalance);
			mTv_account_money.setText(format);
		}
	}

	MyHandler<Fragment> mHandler = new MyHandler<Fragment>(this,
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					default:
						break;
					}
					return true;
				}
			});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_account:
			MyWalletFragment myWalletFragment = new MyWalletFragment();
			// Pushed onto the back stack so that MyWalletFragment's back button, which pops the
			// stack, returns here.
			switchContentAndAddToBackStack(myWalletFragment);
			break;
		case R.id.line_recharge:
			// Same surePrint reset as in MyWalletFragment before opening recharge.
			ConfigUtils.putBoolean(getActivity(), "surePrint", false);
			Tool.startOtherActivity(getActivity(), RechargeActivity.class);
			break;
		case R.id.services_title_left_btn:
			getActivity().finish();
			break;
		case R.id.line_print:
			Tool.startOtherActivity(getActivity(), PrintServiceActivity.class);
			break;
		case R.id.tv_problem:
			Tool.startOtherActivity(getActivity(), CommonProblemActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Login information is reloaded only when a user is present, while the balance request in
		// onResume runs in every case.
		if (MyApp.getInstance().userInfo != null) {
			UserUtils.getInformationInLogin(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen comes back, for example after returning from RechargeActivity,
		// so the balance is fetched again each time.
		reGetBalance();
	}

	/**
	 * 
	 * 从服务器获取余额
	 * */
	private void reGetBalance() {
		// Declared final so that the failure callback can reuse the same helper and parameters.
		final NetworkUtils networkUtils = new NetworkUtils();
		final AjaxParams ajaxParams = new AjaxParams();
		FinalHttp fh = new FinalHttp();
		// The session token from MyApp goes in the Authorization header as a Bearer value; the
		// request carries no other parameters.
		fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
		fh.post("https://supply.example/store/storeInfoList.do", ajaxParams,
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure the request is handed to NetworkUtils.loadNetwork with the
						// same empty params and endpoint, typed as UserStoreInfo; this callback
						// does not change the balance text.
						networkUtils.loadNetwork(UserStoreInfo.class, true,
								PlatformServiceFragment.this.activity, ajaxParams,
								"https://supply.example/store/storeInfoList.do");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							Gson gson = new Gson();
							// TypeToken keeps the nested generic type, so Gson builds
							// UserStoreInfo objects inside the list rather than plain maps.
							Type type = new TypeToken<BasicAllResponseInfo<ArrayList<UserStoreInfo>>>() {
							}.getType();
							BasicAllResponseInfo<ArrayList<UserStoreInfo>> responseInfo = gson
									.fromJson(t.toString(), type);
							if (responseInfo.success) {
								// Only the first store in obj is read; an empty list makes get(0)
								// throw, and the catch below handles it.
								UserStoreInfo userStoreInfo = responseInfo.obj
										.get(0);
								String balance = userStoreInfo.balance;
								double reDouBalance = Double
										.parseDouble(balance);
								// Same two-decimal pattern as loadData, so the refreshed value
								// looks the same as the cached one; for example "3" becomes
								// "3.00".
								DecimalFormat df = new DecimalFormat(
										"######0.00");
								String format = df.format(reDouBalance);
								mTv_account_money.setText(format);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

}
