/*
 * Maps MyBaseFragment's initView and initData onto the subclass's initViews and loadData. Before
 * loadData runs, it makes any title_left_btn in the layout pop the fragment back stack.
 */
package com.daltalia.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.daltalia.main.R;

public abstract class BaseMyTitleFragment extends MyBaseFragment {
    public Button btn_back;

    @Override
    public View initView(LayoutInflater inflater, Bundle savedInstanceState) {
        return initViews(inflater, savedInstanceState);
    }

    @Override
    public void initData(Bundle savedInstanceState, View... view) {
        btn_back = (Button) findView(R.id.title_left_btn);
        // Layouts without this button are allowed: the listener is skipped and loadData still
        // runs.
        if(btn_back != null) {
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
        loadData(savedInstanceState, view);
    }

    public abstract View initViews(LayoutInflater inflater, Bundle savedInstanceState);

    public abstract void loadData(Bundle savedInstanceState, View... view);
}
