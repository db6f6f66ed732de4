/*
 * Shows the result message passed in the launching intent's "ApplyResultMsg" extra and offers one
 * button back to the print service screen. ApplySaleFragment puts that extra when an after-sales
 * application succeeds. loadData relies on the view returned by initViews already existing, so
 * that findView can resolve both widgets.
 */
package com.daltalia.fragment.platformservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.PrintServiceActivity;
import com.daltalia.utils.Tool;

public class ApplyResultFragment extends BaseTitleFinishFragment {


    private TextView mTv_apply_msg;
    private Button mBtn_back_printserve;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_applyresult_layout, null);
    }

    @Override
    public void loadData(final Bundle savedInstanceState, View... view) {
        // If the extra is absent this is null, and TextView then shows empty text.
        String msg = getActivity().getIntent().getStringExtra("ApplyResultMsg");
        mTv_apply_msg = findView(R.id.tv_apply_msg);
        mTv_apply_msg.setText(msg);
        mBtn_back_printserve = findView(R.id.btn_back_printserve);
        mBtn_back_printserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId()==R.id.btn_back_printserve) {
                    // Opens the print service screen through Tool.startOtherActivity.
                    Tool.startOtherActivity(getActivity(),PrintServiceActivity.class);
                }
            }
        });
    }


}
