/*
 * Shows a recharge result message taken from the launching intent and offers one button whose
 * label and action depend on the "surePrint" config flag. When the flag is set the button opens
 * the print-label list; otherwise it leaves the recharge flow.
 */
package com.daltalia.fragment.platformservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.PrintLabelActivity;
import com.daltalia.main.platformservice.RechargeActivity;
import com.daltalia.utils.Tool;
import com.cynovio.base.ActivityCollector;
import com.cynovio.utils.ConfigUtils;

/**
 * ***************************************************
 * 
 * @Description:充值结果
 */
public class RechargeResultFragment extends BaseTitleFinishFragment {

	private TextView mTv_recharge_msg;
	private Button mBtn_back_printserve;
	private double money;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rechargeresult_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		String msg = getActivity().getIntent().getStringExtra("RechargeResultMsg");
		mTv_recharge_msg = (TextView) findView(R.id.tv_recharge_msg);
		mTv_recharge_msg.setText(msg);
		mBtn_back_printserve = (Button) findView(R.id.btn_back_printserve);
		// The flag defaults to false when unset and is read once here into a final local, so the
		// click handler acts on the value read at load time.
		final boolean sure_print = ConfigUtils.getBoolean(getActivity(), "surePrint", false);
		if (sure_print) {
			mBtn_back_printserve.setText("返回打印标签列表");
		} else {
			mBtn_back_printserve.setText("返回平台服务");
		}
		mBtn_back_printserve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached only to this button, so only the first case is ever
				// reached.
				switch (v.getId()) {
				case R.id.btn_back_printserve: // 返回打印标签列表或者返回平台服务
					if (sure_print) {
						Tool.startOtherActivity(getActivity(), PrintLabelActivity.class);
					} else {
						// Finishes the RechargeActivity registered in ActivityCollector under its
						// simple name, if one exists, then finishes this fragment's own activity.
						if (ActivityCollector.getActivity(RechargeActivity.class.getSimpleName()) != null) {
							((Activity) ActivityCollector.getActivity(RechargeActivity.class.getSimpleName()).get()).finish();
						}
						getActivity().finish();
					}
					break;
				default:
					break;
				}
			}
		});
	}

}
