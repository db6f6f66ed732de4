/*
 * Chooses a fragment from the "page" extra and shows it in the shared layout container. The values
 * conpon, updatePwd and orderManageDetail match those sent by PersonCenterActivity's receiver. The
 * back button finishes the activity, and each pause and resume is reported to Umeng.
 */
package com.daltalia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.daltalia.fragment.orderform.OrderFormDetailFragment;
import com.daltalia.fragment.setting.UpdatePwdFragment;
import com.daltalia.fragment.setting.coupons.CouponsManageFragment;
import com.daltalia.utils.DialogManager;
import com.umeng.analytics.MobclickAgent;

public class ShowSpecificActivity extends BaseSameLayoutFragmentActivity {

    boolean isFinish = true;
    /**
     * 初始化数据&控件显示数据
     *
     * @param savedInstanceState
     * @param view
     */
    @Override
    public void initData(Bundle savedInstanceState, View... view) {

        Fragment fragment = null;
        // The "page" extra must be present. A value other than the three handled leaves fragment
        // null.
        String page = getIntent().getStringExtra("page");

        if(page.equals("conpon")){
            //优惠卷
            fragment = new CouponsManageFragment();
        }else if(page.equals("updatePwd")){
            //修改密码
            fragment = new UpdatePwdFragment();
        }
        else if(page.equals("orderManageDetail")){
            //查看订单详情
            fragment = new OrderFormDetailFragment();
            Bundle bundle = new Bundle();
            // The order id arrives as "retailOrderId" and is handed to the detail fragment under
            // the key "oid".
            bundle.putString("oid",""+getIntent().getStringExtra("retailOrderId"));
            fragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, fragment).commit();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.title_left_btn:
                if(isFinish){
                    finish();
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟统计
        DialogManager.showReview(this, false);
    }
}
