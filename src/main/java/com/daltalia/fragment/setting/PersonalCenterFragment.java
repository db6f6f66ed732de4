package com.daltalia.fragment.setting;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.adapter.viewpager.HomePagerAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.other.BaseTitleFinishFragment;
import com.daltalia.fragment.setting.coupons.CouponsManageFragment;
import com.daltalia.main.BlackListActivity;
import com.daltalia.main.HandBookActivity;
import com.daltalia.main.MyMessageActivity;
import com.daltalia.main.R;
import com.daltalia.myview.RedPointView;
import com.daltalia.myview.SettingLineInfo;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.MyTextUtils;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UserUtils;
import com.cynovio.utils.ConfigUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class PersonalCenterFragment extends BaseTitleFinishFragment implements View.OnClickListener,
        UserUtils.QueryCallback, UserBasicDocumentFragment.SaveEditorCallback, ViewPager.OnPageChangeListener,
        View.OnTouchListener {

    private BroadcastReceiver mMyNewsClickReceiver;
    private SettingLineInfo rl_customerService;

    /** 我的基本资料 */
    private SettingLineInfo line_info;
    /** 优惠券管理 */
    private SettingLineInfo line_coupons;
    private SettingLineInfo line_blacklist;
    private SettingLineInfo line_handBook;
    private RedPointView pointView;
    private Badge badgeNewsCount;
    private FrameLayout line_mynews;
    private TextView tv_name;
    private TextView tv_shopName;
    private String[] perms = new String[] {Manifest.permission.CALL_PHONE};
    private CouponsManageFragment couponsManageFragment;

    private final int PERMS_REQUEST_CODE = 200;
    private final String mPageName = "PersonalCenterFragment";
    private FrameLayout mFl_guide_page;
    private ViewPager mVp_guide_page;
    private int[] imageIdArray;// 图片资源的数组
    private ArrayList<View> viewList;// 图片资源的集合
    private int mPosition = 0;

    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_center_layout, null);
    }

    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        tv_name = (TextView) findView(R.id.tv_name);
        tv_shopName = (TextView) findView(R.id.tv_shopName);

        line_info = (SettingLineInfo) findView(R.id.line_info);
        line_coupons = (SettingLineInfo) findView(R.id.line_coupons);
        line_blacklist = (SettingLineInfo) findView(R.id.line_blacklist);
        line_handBook = (SettingLineInfo) findView(R.id.line_handBook);
        line_mynews = (FrameLayout) findView(R.id.line_mynews);

        TextView tv_newscount = (TextView) findView(R.id.tv_newscount);
        pointView = (RedPointView) findView(R.id.pointView);
        pointView.setVisibility(View.GONE);
        badgeNewsCount = new QBadgeView(getActivity()).bindTarget(tv_newscount).setBadgeGravity(Gravity.CENTER);

        initViewPager();// 初始化ViewPager

        rl_customerService = (SettingLineInfo) findView(R.id.line_customerService);

        UserUtils userUtils = new UserUtils();
        userUtils.setCallback(this);

        if (MyApp.getInstance().storeInfo == null) {
            UserUtils.getInformation(getActivity());
        } else {
            if (MyApp.getInstance().storeInfo.owner == null) {
                UserUtils.getInformation(getActivity());
            } else {
                tv_name.setText(MyTextUtils.getString(MyApp.getInstance().storeInfo.owner));
                tv_shopName.setText(getString(R.string.setting_shopname_tip)
                        + MyTextUtils.getString(MyApp.getInstance().storeInfo.name));
            }
        }

    }

    private void initViewPager() {
        mFl_guide_page = (FrameLayout) findView(R.id.fl_pc_guide_page);
        mVp_guide_page = (ViewPager) findView(R.id.vp_pc_guide_page);

        // 如果已经加载过了就不再显示
        if (ConfigUtils.getBoolean(getActivity(), "isPersonalCenterGuide", false)) {
            mFl_guide_page.setVisibility(View.GONE);
        }

        /* 设置图片资源的数组 */

        imageIdArray = new int[] {R.drawable.guide_personalcenter};
        /* 图片资源的集合 */
        viewList = new ArrayList<View>();
        /* 加入图片资源 */
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int len = imageIdArray.length;
        for (int i = 0; i < len; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(imageIdArray[i]);
            viewList.add(imageView);
        }
        mVp_guide_page.setAdapter(new HomePagerAdapter(viewList));// 预设适配器

        mVp_guide_page.setOnPageChangeListener(this);// 滑动view事件
        mVp_guide_page.setOnTouchListener(this);// 滑动view事件
    }

    public void onFailure() {
        line_info.setEnabled(false);
        rl_customerService.setEnabled(false);
        line_coupons.setOnClickListener(null);
        line_blacklist.setOnClickListener(null);
        line_mynews.setOnClickListener(null);
        line_handBook.setOnClickListener(null);
    }

    public void onRestore() {
        line_info.setEnabled(true);
        rl_customerService.setEnabled(true);
        line_coupons.setOnClickListener(this);
        line_blacklist.setOnClickListener(this);
        line_mynews.setOnClickListener(this);
        line_handBook.setOnClickListener(this);
    }

    @Override
    public void initListener(View... view) {
        line_info.setOnClickListener(this);
        rl_customerService.setOnClickListener(this);
        line_coupons.setOnClickListener(this);
        line_blacklist.setOnClickListener(this);
        line_mynews.setOnClickListener(this);
        line_handBook.setOnClickListener(this);
    }

    @Override
    public void run() {
        super.run();
        onRestore();
    }

    @Override
    public void onClick(View v) {
        onFailure();
        switch (v.getId()) {
        // 个人信息
            case R.id.line_info:
                UserBasicDocumentFragment userBasicDocumentFragment = new UserBasicDocumentFragment();
                userBasicDocumentFragment.setSaveEditorCallback(this);
                switchContentAndAddToBackStack(userBasicDocumentFragment);
                handler.postDelayed(this, 300);
                break;
            // 我的优惠券
            case R.id.line_coupons:
                couponsManageFragment = new CouponsManageFragment();
                switchContentAndAddToBackStack(couponsManageFragment, "CouponsManageFragment");
                handler.postDelayed(this, 300);
                break;
            // 黑名单用户
            case R.id.line_blacklist:
                Tool.startOtherActivity(getActivity(), BlackListActivity.class);
                handler.postDelayed(this, 300);
                break;
            // 我的消息
            case R.id.line_mynews:
                Intent intentNews = new Intent();
                MobclickAgent.onEvent(getActivity(), "Down5");
                intentNews.setClass(getActivity(), MyMessageActivity.class);
                getActivity().startActivity(intentNews);

                Tool.insertIntegerToSharedPreferences(MyApp.getInstance(), "allnews", 0);
                badgeNewsCount.hide(true);
                handler.postDelayed(this, 300);
                break;
            // 手册定制
            case R.id.line_handBook:
                Tool.startOtherActivity(getActivity(), HandBookActivity.class);
                handler.postDelayed(this, 300);
                break;
            // 联系客服
            case R.id.line_customerService:
                DialogManager.isCallPhone(getActivity(), "400-0000000", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sureCall();
                    }
                });
                handler.postDelayed(this, 300);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        boolean storageAccepted;

        switch (permsRequestCode) {
            case PERMS_REQUEST_CODE: // 同意后的回调，允许了就拨打客服电话

                storageAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (storageAccepted) {
                    callPhone();

                } else {
                    Log.i("MainActivity", "没有权限操作这个请求");
                }
                break;
            default:
                break;
        }
    }

    public void sureCall() {
        if (Build.VERSION.SDK_INT > 22) { // 6.0才用动态权限
            this.requestPermissions(perms, PERMS_REQUEST_CODE);
        } else {
            callPhone();
        }

    }

    private void callPhone() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "400-0000000"));
            startActivity(intent);
        }
    }

    /**
     * 每次进入此当前页面获取消息数量并设置
     */
    @Override
    public void onStart() {
        super.onStart();
        if (MyApp.getInstance().userInfo != null) {
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity()); // 使用兼容库的BroadcastManager
        IntentFilter intentFilter = new IntentFilter(); // 用来过滤Intent
        intentFilter.addAction("com.daltalia.action_myMessageRefresh");

        mMyNewsClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadData();
            }
        };
        broadcastManager.registerReceiver(mMyNewsClickReceiver, intentFilter); // 注册一个Receiver
    }

    public void loadData() {
        Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "system", 0);
        Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "order", 0);
        Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "all", 0);
        int allnews = Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "allnews", 0);
        if (allnews > 0) {
            badgeNewsCount.hide(false);
            if (allnews < 99) {
                badgeNewsCount.setBadgeNumber(allnews);
            } else {
                badgeNewsCount.setBadgeText("99+");
            }
        } else {
            badgeNewsCount.hide(true);
        }
    }

    /** true:有未读消息，显示红点；false：已阅读 */
    public void updateFrame(Boolean info) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                if (info) {
                    pointView.setVisibility(View.VISIBLE);
                } else {
                    pointView.setVisibility(View.GONE);
                }
            }
        };
        handler.post(run);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity()); // 使用兼容库的BroadcastManager
        broadcastManager.unregisterReceiver(mMyNewsClickReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 手动统计页面("PersonalCenterFragment")
    }

    @Override
    public void onSuccessCallback() {
        tv_name.setText(MyTextUtils.getString(MyApp.getInstance().storeInfo.owner));
        tv_shopName.setText(getString(R.string.setting_shopname_tip)
                + MyTextUtils.getString(MyApp.getInstance().storeInfo.name));
    }

    @Override
    public void onEditorCallback() {
        tv_name.setText(MyTextUtils.getString(MyApp.getInstance().storeInfo.owner));
        tv_shopName.setText(getString(R.string.setting_shopname_tip)
                + MyTextUtils.getString(MyApp.getInstance().storeInfo.name));
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int currentPosition) {
        // 记录当前页签
        mPosition = currentPosition;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mPosition == imageIdArray.length - 1) {
            mFl_guide_page.setVisibility(View.GONE);
            ConfigUtils.putBoolean(getActivity(), "isPersonalCenterGuide", true);
        }
        return false;
    }

}
