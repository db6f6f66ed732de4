/*
 * Home screen for a logged-in store owner. On load it logs in with the stored phone and password
 * when no user is in memory, and shows a banner carousel. The carousel is first filled from cached
 * JSON and then refreshed from the server; a Handler message chain advances it every 4000 ms. Menu
 * items are built on a worker thread and applied to the grid through a posted Runnable. A store
 * open/close toggle is reverted on refusal and otherwise resynced from storeInfo by setStateOpen.
 * An advert overlay request is chained to a check for orders without entered prices, and a local
 * broadcast triggers a menu reload.
 */
package com.daltalia.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltalia.adapter.menu.MainMenuAdaper;
import com.daltalia.adapter.viewpager.CyclePagerAdapter;
import com.daltalia.adapter.viewpager.HomePagerAdapter;
import com.daltalia.app.MyApp;
import com.daltalia.db.DataBaseTool;
import com.daltalia.fragment.other.BaseTitleFragment;
import com.daltalia.interfaces.LoginCallback;
import com.daltalia.main.AllProductManageWithRNActivity;
import com.daltalia.main.HomeActivity;
import com.daltalia.main.MainActivity;
import com.daltalia.main.OrderFormActivity;
import com.daltalia.main.OrderRevenueAvtivity;
import com.daltalia.main.PersonCenterActivity;
import com.daltalia.main.R;
import com.daltalia.main.RealNameAuthenticationActivity;
import com.daltalia.main.ShufflingActivity;
import com.daltalia.main.ThePriceProductActivity;
import com.daltalia.main.platformservice.PlatformServiceWithRNActivity;
import com.daltalia.method.GetMenuInfo;
import com.daltalia.model.BasicAllResponseInfo;
import com.daltalia.model.GuidImgInfo;
import com.daltalia.model.MainMenuInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.DialogManager;
import com.daltalia.utils.ResolveJsonHelper;
import com.daltalia.utils.Tool;
import com.daltalia.utils.UserUtils;
import com.cynovio.base.AppManager;
import com.cynovio.utils.ConfigUtils;
import com.cynovio.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * One instance acts as the callback for login results, user queries, open-shop dialog results,
 * carousel page clicks and advert clicks. It also listens to the guide pager's page changes and
 * touches, and these are handled by onPageSelected and onTouch.
 */
public class HomeFragment extends BaseTitleFragment implements LoginCallback , UserUtils.QueryCallback,DialogManager.OpenSuccessCallback, CyclePagerAdapter.OnPageClickListener//
        , View.OnClickListener,
        ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * 是否第一次进入报价页面
     */
    public static String isFirst = "false";
    /**
     * 跳转类型
     */
    public static String directType = "1";
    /**
     * 轮播线程是否进行
     */
    private volatile boolean isAutoPlay;
    /**
     * Shows whether the store is open. onToggle puts it back when a change is refused, and
     * setStateOpen sets it from storeInfo.open.
     */
    private ToggleButton switch_isOpen;
    /**
     * Advert overlay. It is hidden when the server sends no image or no image URL, when the close
     * button is pressed, or after the advert is opened.
     */
    private FrameLayout mFl_open_advert;
    private RelativeLayout mRl_open_advert;
    private ImageView mIv_advert;
    private ImageButton mIb_close;
    private final String mPageName = "HomeFragment";
    /**
     * 广告图片链接地址
     */
    private String link;
    /**
     * grid条目的数组
     */
    private List<MainMenuInfo> li_menu;
    /**
     * 顶部轮播图片列表
     */
    private List<GuidImgInfo> li_topImage;
    /**
     * Created lazily on the first loadData() call.
     */
    private DataBaseTool dbTool;
    /**
     * ViewPager适配器
     */
    private CyclePagerAdapter topViewAdapter;
    /**
     * Created on the first updateFrame() run; later runs pass the new list through updateList
     * instead of replacing the adapter.
     */
    private MainMenuAdaper menuAdapter;
    private LinearLayout dot_layout;
    private ViewPager viewPager;
    private GridView gv_content;
    /**
     * Guide layer; while it is visible, the back key hides it instead of being passed on.
     */
    private FrameLayout guide;
    /**
     * 本地保存的首页标记
     */
    private String preferences;
    /**
     * Reused for every TakePrice tap and recreated there if it is null.
     */
    private Intent h5Intent;
    TextView tv_title;
    Button title_left_btn;
    /**
     * 界面每隔一定时间自动进行轮播切换的标志
     */
    private static final int AUTO_PLAY = 291;
    /**
     * vp_guide_page
     */
    private ViewPager mVp_guide_page;
    /**
     * fl_guide_page
     */
    private FrameLayout mFl_guide_page;
    /**
     * Set only in initViewPager, which is also the only place this fragment is attached as touch
     * listener, so onTouch can rely on it.
     */
    private int[] imageIdArray; // 图片ID
    /**
     * vp_guide_page的viewList的集合
     */
    private ArrayList<View> viewList;
    /**
     * 记录vp_guide_page滑动到的位置
     */
    private int mPosition = 0;

    /**
     * 返回键监听,引导层显示时先关闭引导层
     */
    View.OnKeyListener backlistener = new View.OnKeyListener() {
        // Consumes the back key only when the guide is visible and gets hidden. Otherwise it
        // re-reads the stored home flag into preferences and returns false. Any exception, for
        // example guide not yet found, is printed and the key is left unhandled.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    if (guide.getVisibility() == View.VISIBLE) {
                        guide.setVisibility(View.GONE);
                        handled = true;
                    } else {
                        preferences = Tool.getStringFromSharedPreferences(getActivity(), "HomeFragment");
                        if (preferences.contains("true")) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return handled;
        }
    };

    View inflate;

    /**
     * 初始化布局
     *
     * @param inflater
     * @param savedInstanceState
     * @return
     */
    @Override
    public View initViews(LayoutInflater inflater, Bundle savedInstanceState) {
        // Kept in a field so loadData can make the root focusable after the view exists.
        inflate = inflater.inflate(com.daltalia.main.R.layout.fragment_home_layout, null);
        return inflate;
    }

    /**
     * Runs the whole first load in order: bind views, register callbacks, then log in or fetch
     * user info. It then restores the carousel, fetches remote images only when logged in, starts
     * auto-play, and finally may prompt for real-name verification. The network calls are gated on
     * userInfo because onLoginSuccess issues them itself once login finishes.
     */
    @Override
    public void loadData(Bundle savedInstanceState, View... view) {
        mFl_open_advert = findView(com.daltalia.main.R.id.fl_open_advert);
        mRl_open_advert = findView(com.daltalia.main.R.id.rl_open_advert);
        mIv_advert = findView(com.daltalia.main.R.id.iv_advert);
        mIb_close = findView(com.daltalia.main.R.id.ib_close);
        mIb_close.setOnClickListener(this);
        mIv_advert.setOnClickListener(this);

        tv_title = findView(com.daltalia.main.R.id.tv_title);
        title_left_btn = findView(com.daltalia.main.R.id.title_left_btn);
        switch_isOpen = findView(com.daltalia.main.R.id.stb_onOrOff);

        // The fragment registers itself so that open-shop dialog results reach onSuccessCallback
        // and onOpenCallback.
        DialogManager dialogManager = new DialogManager();
        dialogManager.setSuccessCallback(this);

        UserUtils userUtils = new UserUtils();
        userUtils.setCallback(this);

        // No user in memory means a fresh start: the title shows a logging-in text and login uses
        // the saved credentials, defaulting to empty strings. Its result arrives in onLoginSuccess
        // or onLoginFail.
        if (MyApp.getInstance().userInfo == null) {
            tv_title.setText("登录中...");
            String username = ConfigUtils.getString(activity, "phone", "");
            String pwd = ConfigUtils.getString(activity, "password", "");
            UserUtils.login(activity, username, pwd, this);
        } else {
            tv_title.setText("首页");
            UserUtils.getInformation(activity);
        }
        // A view must be focusable to receive key events such as the back key.
        inflate.setFocusable(true);
        inflate.setFocusableInTouchMode(true);
        guide = findView(com.daltalia.main.R.id.guide);
        preferences = Tool.getStringFromSharedPreferences(getActivity(), "HomeFragment");
        viewPager = findView(com.daltalia.main.R.id.viewPager);
        dot_layout = findView(com.daltalia.main.R.id.dot_layout);
        gv_content = findView(com.daltalia.main.R.id.gv_content);
        h5Intent = new Intent(getActivity(), ThePriceProductActivity.class);

        gv_content.setOnItemClickListener(itemClick);
        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                MobclickAgent.onEvent(getActivity(), "Down6");
                intent.setClass(getActivity(), PersonCenterActivity.class);
                startActivity(intent);
            }
        });
        // Refused changes flip the switch back with setOpen(!on, true): no store info, status "4"
        // (banned), or any status other than "1". Only status "1" opens a confirm dialog, and it
        // is chosen by the current open value: null or "0" asks to open, anything else asks to
        // close. The switch is not reverted there; mHandler later gets message 1 or 2 and
        // setStateOpen resyncs it.
        switch_isOpen.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                UserStoreInfo storeInfo = MyApp.getInstance().storeInfo;
                if (storeInfo == null) {
                    // isAdded() guards getString and showMessage, which need an attached fragment.
                    if (isAdded()) showMessage(getString(R.string.request_failure));
                    //切换按钮回调失败,恢复上次的 开或关 状态
                    switch_isOpen.setOpen(!on, true);
                    DialogManager.showReview(getActivity(), false);
                    return;
                }
                String status = storeInfo.status;
                if (status != null && status.equals("1")) {
                    // 状态1:可开/关店
                    if (storeInfo.open == null || storeInfo.open.equals("0")) {
                        DialogManager.isOpenShop(getActivity(), false, "开店后,你的商品将能被搜索并售出", mHandler, "稍后开启", "立即开店");
                    } else {
                        DialogManager.isOpenShop(getActivity(), true, "关店后,你的商品将不能被搜索且无法出售", mHandler, "稍后关店", "立即关店");
                    }
                } else if (status != null && status.equals("4")) {
                    // 状态4:禁止开店
                    //切换按钮回调失败,恢复上次的 开或关 状态
                    switch_isOpen.setOpen(!on, true);
                    DialogManager.storeStop(getActivity(), "店铺已被平台禁止开店，不允许开店及商品信息相关操作！", "我知道了");
                } else {
                    //切换按钮回调失败,恢复上次的 开或关 状态
                    switch_isOpen.setOpen(!on, true);
                    DialogManager.showReview(getActivity(), false);
                }
            }
        });
        // The carousel starts from the last saved server list so it shows images before the
        // network answers. With no cache, a single GuidImgInfo("-1") is added. That gives size 1,
        // so one dot is drawn and handleMessage never advances the pager, since it needs more than
        // one image.
        li_topImage = new ArrayList<>();
        //读取本地保存的以前的json数据
        String savePath = ConfigUtils.getString(activity, "saveHomeTopImagePath", "");
        if (!TextUtils.isEmpty(savePath)) {
            List<GuidImgInfo> li_path = ResolveJsonHelper.getModelArrayNotNull(savePath, GuidImgInfo.class);
            li_topImage.addAll(li_path);
        } else {
            li_topImage.add(new GuidImgInfo("-1"));
        }
        // The adapter is given li_topImage itself, which getGuidImgList later clears and refills
        // before calling notifyDataSetChanged.
        topViewAdapter = new CyclePagerAdapter(getActivity(), li_topImage);
        topViewAdapter.setPageClick(this);
        viewPager.setAdapter(topViewAdapter);
        initListener();
        // li_topImage was just created, so only the getActivity() check can fail; initDots needs
        // the activity to create dot views.
        if (getActivity() != null && li_topImage != null) {
            initDots();
        }

        if (MyApp.getInstance().userInfo != null) {
            getGuidImgList();
            getAdvertImage();
        }
        // Auto-play starts even before remote images arrive; a second call from getGuidImgList
        // does nothing while isAutoPlay is true.
        autoPlay();

        String status = null;
        if (MyApp.getInstance().storeInfo != null) {
            status = MyApp.getInstance().storeInfo.status;
        }
        // The verification prompt appears when the store is not banned and the user's authStatus
        // parses to anything but 1. Example: status "1" with authStatus "0" shows the dialog,
        // while status "4" or authStatus "1" skips it. A null storeInfo leaves status null, which
        // counts as not banned.
        if ((status == null || !status.equals("4")) &&
                MyApp.getInstance().userInfo != null &&
                MyApp.getInstance().userInfo.authStatus != null &&
                Integer.parseInt(MyApp.getInstance().userInfo.authStatus) != 1) {
            DialogManager.getDefaultDialog(getActivity(), "" + MyApp.getInstance().userInfo.authMessage, "去认证", "暂不认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tool.startOtherActivity(getActivity(), RealNameAuthenticationActivity.class);
                }
            });
        }
    }

    /**
     * Builds the guide pager with one full-size ImageView per drawable in imageIdArray, which
     * holds one here. When the "isOpenHomeGuide" flag shows the guide was already dismissed, it
     * hides the guide frame and loads the advert at once. The pager is built in either case.
     */
    private void initViewPager() {

        mFl_guide_page = findView(com.daltalia.main.R.id.fl_guide_page);
        mVp_guide_page = findView(com.daltalia.main.R.id.vp_guide_page);
        if (ConfigUtils.getBoolean(getActivity(), "isOpenHomeGuide", false)) {
            mFl_guide_page.setVisibility(View.GONE);
            getAdvertImage();
        }
        //将引导页的背景图设置为滑动页面数据源

        imageIdArray = new int[]{com.daltalia.main.R.drawable.home_guide_bargain};
        //实例化一个视图集合
        viewList = new ArrayList<View>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        int len = imageIdArray.length;
        for (int i = 0; i < len; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(imageIdArray[i]);
            viewList.add(imageView);
        }
        //获取适配器
        HomePagerAdapter adapter = new HomePagerAdapter(viewList);
        //初始化设置该页面的状态改变监听
        mVp_guide_page.setAdapter(adapter);
        mVp_guide_page.setOnPageChangeListener(this);
        mVp_guide_page.setOnTouchListener(this);
    }


    /**
     * 检查是否存在未录入价格的订单
     */
    private void inspectEnteringPrice() {
        AjaxParams params = new AjaxParams();
        FinalHttp fh = new FinalHttp();
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
        fh.post("https://supply.example/order/doNotEnterPriceOrderExist.do", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo>() {
                    }.getType();
                    BasicAllResponseInfo responseInfo = gson.fromJson(s.toString(), type);
                    if (responseInfo.success) {
                        if ("1".equals(MyApp.getInstance().isBookType)) {
                            DialogManager.inspectEnteringPriceDialog(getActivity(), responseInfo.msg);
                        }
                    } else {
                        AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 获取广告图片
     */
    private void getAdvertImage() {
        // Requests guide images of type "3" from the same endpoint the carousel uses with type
        // "1", and uses only the first entry as the advert. The price check runs after a transport
        // failure or after a successful response is applied. A response with success false, or an
        // exception while parsing, skips it.
        AjaxParams params = new AjaxParams();
        params.put("type", "3");
        FinalHttp fh = new FinalHttp();
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
        fh.post("https://supply.example/guideImg/supplyGuidImgList.do", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                inspectEnteringPrice();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<ArrayList<GuidImgInfo>>>() {
                    }.getType();
                    BasicAllResponseInfo<ArrayList<GuidImgInfo>> responseInfo = gson.fromJson(t.toString(), type);
                    if (responseInfo.success) {
                        List<GuidImgInfo> li_img = responseInfo.obj;
                        if (li_img.size() == 0) {
                            mFl_open_advert.setVisibility(View.GONE);
                        }
                        // An empty list becomes a placeholder with a null URL. That hides the
                        // overlay again below and leaves link null, so a tap on the advert then
                        // does nothing.
                        GuidImgInfo openImgInfo = li_img.size() == 0 ? new GuidImgInfo(null) : li_img.get(0);
                        link = openImgInfo.link;
                        String openImgUrl = openImgInfo.imgUrl;
                        if (openImgUrl != null) {
                            // The value "-1" shows the bundled default image; any other value is a
                            // file name appended to the image host path.
                            if (openImgUrl.equals("-1")) {
                                mIv_advert.setImageResource(R.drawable.default_image);
                            } else {
                                String path = "http://image.example/supply/guide/" + openImgUrl;
                                ImageLoader.getInstance().displayImage(path, mIv_advert,
                                        MyApp.getInstance().getDisplayImageOptions(R.drawable.default_image));
                            }
                        } else {
                            mFl_open_advert.setVisibility(View.GONE);
                        }
                        inspectEnteringPrice();
                    } else {
                        AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class GuidImg {
        String imgurl;
    }

    /**
     * 获取顶部轮播图片
     */
    public void getGuidImgList() {
        AjaxParams params = new AjaxParams();
        params.put("type", "1");
        FinalHttp fh = new FinalHttp();
        fh.addHeader("Authorization", "Bearer " + MyApp.getInstance().token);
        fh.post("https://supply.example/guideImg/supplyGuidImgList.do", params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BasicAllResponseInfo<ArrayList<GuidImgInfo>>>() {
                    }.getType();
                    BasicAllResponseInfo<ArrayList<GuidImgInfo>> responseInfo = gson.fromJson(t.toString(), type);
                    if (responseInfo.success) {
                        List<GuidImgInfo> li_img = responseInfo.obj;
                        li_topImage.clear();
                        li_topImage.addAll(li_img);
                        //保存json数据
                        ConfigUtils.putString(activity, "saveHomeTopImagePath", ResolveJsonHelper.ObjectToJson(li_topImage));
                        topViewAdapter.notifyDataSetChanged();
                        // Old dots must be removed first, because initDots only appends. Without
                        // this, a list of 3 after a cached list of 3 would show 6 dots.
                        dot_layout.removeAllViews();
                        initDots();
                        autoPlay();
                    } else {
                        AppErrorCodeUtils.errorCode(getActivity(), responseInfo.code, responseInfo.msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开启轮播
     */
    private void autoPlay() {
        if (!isAutoPlay) {
            isAutoPlay = true;
            mHandler.sendEmptyMessageAtTime(AUTO_PLAY, SystemClock.uptimeMillis() + 4000);
        }
    }

    /**
     * 处理轮播事件
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AUTO_PLAY && li_topImage.size() > 1) {
                try {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    if (isAutoPlay) {
                        mHandler.sendEmptyMessageAtTime(AUTO_PLAY, SystemClock.uptimeMillis() + 4000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                setStateOpen();
            }else if (msg.what == 2){
                setStateOpen();
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * 初始化圆点
     */
    private void initDots() {
        // Adds one 18×18 px dot per carousel image, styled by selector_dot through its enabled
        // state. Only the first dot starts enabled; the others get a 15 px left margin and start
        // disabled. Example: 3 images give dots enabled, disabled, disabled.
        try {
            for (int i = 0; i < li_topImage.size(); i++) {
                View view = new View(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
                if (i != 0) {
                    params.leftMargin = 15;
                    view.setEnabled(false);
                }
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.selector_dot);
                dot_layout.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // addOnPageChangeListener adds to the pager's listeners rather than replacing them; each
        // page selection refreshes the dots.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIntroAndDot();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 更新小点状态
     */
    private void updateIntroAndDot() {
        // The size check prevents a modulo by zero when the server returned an empty list.
        if (li_topImage.size() == 0) {
            return;
        }
        // The pager position is mapped onto an image index. Example: 3 images with current item 7
        // gives 7 % 3 = 1, so only the second dot is enabled.
        int currentPage = viewPager.getCurrentItem() % li_topImage.size();
        for (int i = 0; i < dot_layout.getChildCount(); i++) {
            dot_layout.getChildAt(i).setEnabled(i == currentPage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (MyApp.getInstance().userInfo != null) {
            loadData();
        }
    }

    /**
     * grid条目点击事件
     */
    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (MyApp.getInstance().storeInfo == null) {
                ToastUtil.shortToast(getActivity(), "获取店铺资料失败，无法进入，请尝试重新登录");
            } else {
                if (MyApp.getInstance().userInfo == null) {
                    if (isAdded()) showMessage("请先等待登录完成!");
                } else {
                    MainMenuInfo info = li_menu.get(position);
                    if (info.id.equals("ProductManage")) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AllProductManageWithRNActivity.class);
                        intent.putExtra("type", 0);
                        MobclickAgent.onEvent(getActivity(), "Down2");
                        getActivity().startActivity(intent);
                    } else if (info.id.equals("OrderFormManage")) {
                        Intent intent = new Intent();
                        MobclickAgent.onEvent(getActivity(), "Down3");
                        intent.setClass(getActivity(), OrderFormActivity.class);
                        getActivity().startActivity(intent);
                    } else if (info.id.equals("Profit")) {
                        Intent intent = new Intent();
                        MobclickAgent.onEvent(getActivity(), "Down4");
                        intent.setClass(getActivity(), OrderRevenueAvtivity.class);
                        getActivity().startActivity(intent);
                    } else if (info.id.equals("Services")) {
                        Intent intent = new Intent();
                        MobclickAgent.onEvent(getActivity(), "Down7");
                        intent.setClass(getActivity(), PlatformServiceWithRNActivity.class);
                        getActivity().startActivity(intent);
                    } else if (info.id.equals("TakePrice")) {
                        MobclickAgent.onEvent(getActivity(), "Down8");
                        directType = "1";
                        boolean isfirst = ConfigUtils.getBoolean(getContext(), "isfirst", true);
                        if (isfirst) {
                            isFirst = "true";
                            ConfigUtils.putBoolean(getContext(), "isfirst", false);
                        } else {
                            isFirst = "false";
                        }
                        if (h5Intent == null) h5Intent = new Intent(getActivity(), ThePriceProductActivity.class);
                        getActivity().startActivity(h5Intent);
                    }

                }
            }
        }
    };

    /**
     * 加载数据，并更新Frame
     */
    public void loadData() {
        if (dbTool == null) {
            dbTool = new DataBaseTool(activity);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "system", 0);
                Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "order", 0);
                Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "all", 0);
                li_menu = GetMenuInfo.getMainItem(true);
                updateFrame();
            }
        };
        new Thread(run).start();
    }

    /**
     * 更新适配器中的内容
     */
    public void updateFrame() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (menuAdapter == null) {
                    menuAdapter = new MainMenuAdaper(getActivity(), li_menu);
                    gv_content.setAdapter(menuAdapter);
                } else {
                    menuAdapter.updateList(li_menu);
                }
            }
        };
        handler.post(run);
    }

    /**
     * 登录成功
     *
     * @param userState
     */
    @Override
    public void onLoginSuccess(String userState) {
        UserUtils.userStateDispose((FragmentActivity) activity, userState, true);
        tv_title.setText("首页");
        UserUtils.getInformation(activity);
        getGuidImgList();
        getAdvertImage();
        loadData();
    }

    /**
     * 登录失败
     *
     * @param isNetWorkError true为网络错误
     */
    @Override
    public void onLoginFail(boolean isNetWorkError) {
        ConfigUtils.putBoolean(activity, "isAutoLogin", false);
        //网络错误不清空密码
        if (!isNetWorkError) {
            ConfigUtils.putString(activity, "password", "");
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("isFinishOtherActivity", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        HomeActivity.isRuning = false;
        AppManager.getAppManager().finishActivity(activity);
    }


    // 注册消息刷新广播,收到后重新加载数据
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.daltalia.action_myMessageRefresh");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadData();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    private BroadcastReceiver mItemViewListClickReceiver;


    @Override
    public void onPageClick(String requrl) {
        if (requrl != null) {
            Intent intent = new Intent(activity, ShufflingActivity.class);
            intent.putExtra("requrl", requrl);
            startActivity(intent);
        }
    }


    @Override
    public void onDestroyView() {
        isAutoPlay = false;
        mHandler.removeMessages(AUTO_PLAY);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
    }


    @Override
    public void onSuccessCallback() {
        setStateOpen();
    }

    /**
     * Sets the switch from storeInfo.open. The value "1" turns it on; any other number, a null
     * open or a null storeInfo turns it off. Example: "0" gives off. The menu is then reloaded,
     * and nothing happens at all if MyApp.getInstance() returns null.
     */
    private void setStateOpen() {
        MyApp instance = MyApp.getInstance();
        if (instance != null) {
            UserStoreInfo userInfo = instance.storeInfo;
            if (userInfo != null) {
                if (userInfo.open != null) {
                    if (Integer.parseInt(userInfo.open) == 1) {
                        switch_isOpen.setOpen(true, true);
                    } else {
                        switch_isOpen.setOpen(false, true);
                    }
                } else {
                    switch_isOpen.setOpen(false, true);
                }
            } else {
                switch_isOpen.setOpen(false, true);
            }
            loadData();
        }
    }

    @Override
    public void onOpenCallback() {
        setStateOpen();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_advert:
                if (!TextUtils.isEmpty(link)) {
                    Intent intent = new Intent(activity, ShufflingActivity.class);
                    intent.putExtra("requrl", link);
                    startActivity(intent);
                    mFl_open_advert.setVisibility(View.GONE);
                }
                break;
            case R.id.ib_close:
                mFl_open_advert.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Saves the guide pager page so onTouch can tell when the last page is shown.
     */
    @Override
    public void onPageSelected(int position) {
        //记录下vp_guide_page滑动的位置
        mPosition = position;
    }

    /**
     * 引导页触摸事件,在最后一页时关闭引导页
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mPosition == imageIdArray.length - 1) {
            mFl_guide_page.setVisibility(View.GONE);
            ConfigUtils.putBoolean(getActivity(), "isOpenHomeGuide", true);
            getAdvertImage();
        }
        return false;
    }
}
