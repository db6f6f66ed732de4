/*
 * Shows the wallet balance cached on the application object and offers two actions: starting the
 * recharge activity, and opening the billing details screen in the same fragment container.
 * loadData binds the views and fills in the balance once. The back button pops the fragment back
 * stack, which suits this screen being pushed with switchContentAndAddToBackStack. Each onResume
 * asks UserUtils to reload the login information.
 */
package com.daltalia.fragment.platformservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.fragment.platformservice.billingdetails.BillingDetailsFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.RechargeActivity;
import com.daltalia.myview.PlatformServiceLineLayout;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UserUtils;
import com.cynovio.utils.ConfigUtils;

import java.text.DecimalFormat;

public class MyWalletFragment extends BaseTitleFinishFragment implements
		View.OnClickListener {

	private Button mTitle_left_btn;
	private PlatformServiceLineLayout mLine_recharge;
	private PlatformServiceLineLayout mLine_billing_details;
	private TextView mTv_account_money;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mywallet_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		mTitle_left_btn = (Button) findView(R.id.mywallet_title_left_btn);
		mLine_recharge = (PlatformServiceLineLayout) findView(R.id.line_recharge);
		mLine_billing_details = (PlatformServiceLineLayout) findView(R.id.line_billing_details);
		mTv_account_money = (TextView) findView(R.id.tv_account_money);
		mTitle_left_btn.setOnClickListener(this);
		mLine_recharge.setOnClickListener(this);
		mLine_billing_details.setOnClickListener(this);
		// Without storeInfo the balance text keeps its layout default; with it, the balance string
		// must parse as a double, and for example "8.5" is shown as "8.50".
		if (MyApp.getInstance().storeInfo != null) {
			String balance = MyApp.getInstance().storeInfo.balance;
			double reDouBalance = Double.parseDouble(balance);
			DecimalFormat df = new DecimalFormat("######0.00");
			String format = df.format(reDouBalance);
			mTv_account_money.setText(format);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mywallet_title_left_btn:
			getFragmentManager().popBackStack();
			break;
		case R.id.line_recharge:
			// Clears the surePrint flag before launching recharge, as PlatformServiceFragment does
			// too, so both entry points open it in the same state.
			ConfigUtils.putBoolean(getActivity(), "surePrint", false);
			Tool.startOtherActivity(getActivity(), RechargeActivity.class);
			break;
		case R.id.line_billing_details:
			BillingDetailsFragment billingDetailsFragment = new BillingDetailsFragment();
			// Pushed onto the back stack so that its back action returns to this wallet screen.
			switchContentAndAddToBackStack(billingDetailsFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UserUtils.getInformationInLogin(getActivity());
	}

}
