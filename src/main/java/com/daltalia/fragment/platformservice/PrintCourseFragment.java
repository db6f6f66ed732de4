/*
 * Shows a static layout whose only wired control is a back button that finishes the hosting
 * activity.
 */
package com.daltalia.fragment.platformservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;

public class PrintCourseFragment extends BaseTitleFinishFragment implements
		View.OnClickListener {

	private Button mPrintcourse_title_left_btn;

	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_printcourse_layout, null);
	}

	@Override
	public void loadData(Bundle savedInstanceState, View... view) {
		mPrintcourse_title_left_btn = (Button) findView(R.id.printcourse_title_left_btn);
		// This fragment is the only click handler, and the button is the only view registered.
		mPrintcourse_title_left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.printcourse_title_left_btn:
			// Closes the whole hosting activity, not just this fragment.
			getActivity().finish();
			break;
		default:
			break;
		}
	}

}
