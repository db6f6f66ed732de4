/*
 * Confirmation screen with two exits. "Home" and the hardware back key both pop the whole back
 * stack. "Details" opens CouponsRecordFragment with a title and type "0" as arguments. The
 * back-key listener is attached to the root view in each onResume. That view is made focusable and
 * given focus there, because without focus it would receive no key events.
 */
package com.daltalia.fragment.setting.coupons;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.main.R;

public class SuccessFragment extends BaseTitleFragment implements View.OnClickListener{

	private TextView tv_home;//返回首页
	private TextView tv_details;//查看详情
	
	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_success, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		initViews();
		initDatas();
	}

	private void initDatas() {
		
	}

	private void initViews() {
		tv_home = (TextView)findView(R.id.tv_home);
		tv_details = (TextView)findView(R.id.tv_details);
		tv_home.setOnClickListener(this);
		tv_details.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回首页
			case R.id.tv_home:
				// A null name combined with POP_BACK_STACK_INCLUSIVE pops every back-stack entry
				// rather than just this one.
				getActivity().getSupportFragmentManager().popBackStack(null,  FragmentManager.POP_BACK_STACK_INCLUSIVE);
				break;
			case R.id.tv_details:// 查看详情
				CouponsRecordFragment couponsRecordFragment = new CouponsRecordFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title", "未使用优惠券"); 
				// Type "0" travels with the title meaning unused coupons, so the record screen
				// receives both together.
				bundle.putString("type", "0");
				couponsRecordFragment.setArguments(bundle);
				switchContentAndAddToBackStack(couponsRecordFragment, "CouponsRecordFragment");
				break;
	
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Focus must be requested again on each resume, since another screen may have taken it and
		// key events go only to the focused view.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The listener acts only on ACTION_UP, so one press pops once. Returning true consumes
			// the event, so the default back handling does not pop a second time.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
				getActivity().getSupportFragmentManager().popBackStack(null,  FragmentManager.POP_BACK_STACK_INCLUSIVE);
			  return true;
			}
				return false;
			}
		});
	}

}
