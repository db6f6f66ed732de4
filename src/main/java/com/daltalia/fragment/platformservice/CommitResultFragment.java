/*
 * Shows the outcome of a print submission and lets the user either start a new label print or
 * leave the print flow. A ListDataSave named "list_label" holds the selected labels under the key
 * "list_label_tag". Both buttons and onDestroy overwrite that key with an empty list, so the
 * selection never outlives this screen. Leaving also finishes SurePrintActivity and
 * PrintLabelActivity when ActivityCollector still holds them.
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
import com.daltalia.main.platformservice.SurePrintActivity;
import com.daltalia.utils.ListDataSave;
import com.daltalia.utils.Tool;
import com.cynovio.base.ActivityCollector;

import java.util.ArrayList;

public class CommitResultFragment extends BaseTitleFinishFragment implements View.OnClickListener{
	private TextView mTv_msg;
	private Button mBtn_continue_print;
	private Button mBtn_back_printserve;
	/**
	 * Created in loadData, so onClick and onDestroy depend on loadData having run first.
	 */
	ListDataSave listDataSave;
	@Override
	public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_commitresult_layout, null);
	}

	@Override
	public void loadData(final Bundle savedInstanceState, View... view) {
		listDataSave = new ListDataSave(getActivity(), "list_label");
		String msg = getActivity().getIntent().getStringExtra("CommitResult_msg");
		mTv_msg = findView(R.id.tv_msg);
		mBtn_continue_print = findView(R.id.btn_continue_print);
		mBtn_back_printserve = findView(R.id.btn_back_printserve);
		// Without the "CommitResult_msg" extra, the layout's own text stays.
		if (msg!=null) {
			mTv_msg.setText(msg);
		}

		mBtn_continue_print.setOnClickListener(this);
		mBtn_back_printserve.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_back_printserve:
				// Clears the saved labels before finishing this activity and the earlier print
				// screens.
				listDataSave.setDataList("list_label_tag",new ArrayList<>());
				getActivity().finish();
				// Each lookup is null-checked because that activity may no longer be registered in
				// ActivityCollector.
				if(ActivityCollector.getActivity(SurePrintActivity.class.getSimpleName())!=null){
					((Activity) ActivityCollector.getActivity(SurePrintActivity.class.getSimpleName()).get()).finish();
				}
				if(ActivityCollector.getActivity(PrintLabelActivity.class.getSimpleName())!=null){
					((Activity) ActivityCollector.getActivity(PrintLabelActivity.class.getSimpleName()).get()).finish();
				}
				break;
			case R.id.btn_continue_print:
				// Sets PrintLabelFragment's static clean flag before launching, so the new print
				// screen can read it.
				PrintLabelFragment.clean = true;
				listDataSave.setDataList("list_label_tag",new ArrayList<>());
				Tool.startOtherActivity(getActivity(),PrintLabelActivity.class);
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Clears the list again on destruction, covering exits that bypass both buttons, such as
		// the system back key.
		listDataSave.setDataList("list_label_tag",new ArrayList<>());
		super.onDestroy();
	}
}
