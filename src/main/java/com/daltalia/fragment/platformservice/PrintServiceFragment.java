/*
 * Shows the print management menu of the platform service screens and sends each tap to its
 * screen. After initViews inflates the layout, loadData finds the back button and three menu rows
 * and makes this fragment the click listener for all of them. onClick then either closes the host
 * activity or, through Tool, starts the label, record or course print activity.
 */
package com.daltalia.fragment.platformservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.main.R;
import com.daltalia.main.platformservice.PrintCourseActivity;
import com.daltalia.main.platformservice.PrintLabelActivity;
import com.daltalia.main.platformservice.PrintRecordActivity;
import com.daltalia.myview.PlatformServiceLineLayout;
import com.daltalia.utils.Tool;

/**
 * 1 备注：平台服务 打印管理
 */
public class PrintServiceFragment extends BaseTitleFinishFragment implements View.OnClickListener {

    private Button mPrint_title_left_btn;
    private PlatformServiceLineLayout mLine_print_label;
    private PlatformServiceLineLayout mLine_print_record;
    private PlatformServiceLineLayout mLine_print_course;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_printservice_layout, null);
        return view;
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        // All four views share this fragment as their listener, so onClick has to tell them apart
        // by view id.
        mPrint_title_left_btn = (Button) findView(R.id.print_title_left_btn);
        mLine_print_label = (PlatformServiceLineLayout) findView(R.id.line_print_label);
        mLine_print_record = (PlatformServiceLineLayout) findView(R.id.line_print_record);
        mLine_print_course = (PlatformServiceLineLayout) findView(R.id.line_print_course);

        mPrint_title_left_btn.setOnClickListener(this);
        mLine_print_label.setOnClickListener(this);
        mLine_print_record.setOnClickListener(this);
        mLine_print_course.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, and an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.print_title_left_btn:
                getActivity().finish();
                break;
            case R.id.line_print_label://标签模板
                Tool.startOtherActivity(getActivity(), PrintLabelActivity.class);
                break;
            case R.id.line_print_record://打印记录
                Tool.startOtherActivity(getActivity(), PrintRecordActivity.class);
                break;
            case R.id.line_print_course://打印教程
                Tool.startOtherActivity(getActivity(), PrintCourseActivity.class);
                break;
        }
    }
}
