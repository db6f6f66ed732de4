/*
 * Robolectric tests that drive the native home screen and the React Native pages it leads to,
 * against a stub backend reached through state(). Each test seeds that backend (user, store,
 * orders, guide images), opens the home, then presses the toggle, dialog buttons, menu entries,
 * banners or bridge events. It then checks the backend's store flag, toasts, and which activity
 * starts with which extras or launch options. The helpers menu(), toggle(), dots() and clickMenu()
 * read views from the home field, so a home must be started first. Backend changes made between
 * two opens shape what the next home loads.
 */
package com.daltalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.main.platformservice.PlatformServiceWithRNActivity;
import com.daltalia.main.platformservice.RechargeActivity;
import com.daltalia.model.MainMenuInfo;
import com.cynovio.utils.ConfigUtils;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs C1–C6: the native home (store, banners, pop-up ad, menu), opening/closing the store, banner pages, the RN pages. */
public class HomeJobsTest extends AppTestBase {

    /**
     * The home activity under test; openHome and the tests that start the home directly both
     * replace it, so helpers always look at the latest one.
     */
    private HomeActivity home;

    /**
     * Logs in and opens the home as the app's dialogs do (no store loaded yet). Its first requests (store, banners, ad) are
     * answered while it comes up; then the answers run, and the price-entry reminder the ad's answer asks for.
     */
    private void openHome() {
        login();
        // Dropping the cached store makes the home request it itself, so the toggle and dot checks
        // reflect the backend's answer rather than an earlier test's data.
        MyApp.getInstance().storeInfo = null;
        // The lifecycle is stepped by hand and stops before visible(), so answered() can run the
        // requests issued during create and resume before the activity is shown as resumed.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).resume();
        answered();
        home = c.visible().topActivityResumed(true).get();
        settle();
        // One indicator dot per banner; the seeded banners give two.
        assertEquals(2, dots());
        waitForMenu();
    }

    /** Waits for the menu the store's kind gives (the app builds it on a thread of its own). */
    private void waitForMenu() {
        // A booking store gets one more menu entry (the price-entry one, absent in c4 for a
        // non-booking store). For example, isBookType "1" expects 5 entries; "0" or null expects
        // 4, since "1".equals(null) is false.
        waitFor("menu", () -> menu().getAdapter() != null && menu().getAdapter().getCount() == ("1".equals(MyApp.getInstance().isBookType) ? 5 : 4));
    }

    private int dots() {
        return ((ViewGroup) home.findViewById(R.id.dot_layout)).getChildCount();
    }

    private GridView menu() {
        return home.findViewById(R.id.gv_content);
    }

    private ToggleButton toggle() {
        return home.findViewById(R.id.stb_onOrOff);
    }

    private String open() {
        // Reads the stub backend's flag for the test phone's store, "1" open or "0" closed; it
        // fails if the flag is absent, so callers read it only after an open or close has set it.
        return state().store(PHONE).get("open").getAsString();
    }

    private static void clickInDialog(String text, int id) {
        // A fragment of the dialog's text is enough to find it, as c2 shows by passing only its
        // opening words.
        dialogWith(text).findViewById(id).performClick();
    }

    /** Clicks the menu entry with this name; false when the menu has none. */
    private boolean clickMenu(String name) {
        GridView grid = menu();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Only the first entry whose name matches is clicked.
            if (name.equals(((MainMenuInfo) grid.getAdapter().getItem(i)).name)) {
                grid.performItemClick(null, i, i);
                // Runs the work the click posts to the main thread, so a started activity can be
                // checked right after.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    private String rnPage(Class<? extends Activity> cls) {
        // The name of the first React Native page the started activity was told to show.
        return launchOptions(follow(cls)).getString("firstPageName");
    }

    @Test
    public void c1_homeShowsStoreAndBannersAndMenuOpensScreens() {
        openHome();
        assertTrue(toggle().isToggleOn());
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The banner pager reports an effectively endless page count, so the few banners can be
        // scrolled round without end.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        assertTrue(ConfigUtils.getString(home, "saveHomeTopImagePath", "").contains("banner2.png"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_open_advert).getVisibility());
        home.findViewById(R.id.ib_close).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.fl_open_advert).getVisibility());

        assertTrue(clickMenu("商品管理"));
        Intent products = waitForStart(AllProductManageWithRNActivity.class);
        assertEquals(0, products.getIntExtra("type", -1));
        assertEquals("ProductManagePage", launchOptions(start(AllProductManageWithRNActivity.class, products)).getString("firstPageName"));
        clickMenu("订单管理");
        waitForStart(OrderFormActivity.class);
        clickMenu("订单收入");
        waitForStart(OrderRevenueAvtivity.class);
        clickMenu("平台服务");
        assertEquals("PlatformServicePage", rnPage(PlatformServiceWithRNActivity.class));
        clickMenu("打价商品");
        waitForStart(ThePriceProductActivity.class);
        // The title bar's left button leads to the person-centre React Native page.
        home.findViewById(R.id.title_left_btn).performClick();
        assertEquals("PersonCenterPage", rnPage(PersonCenterActivity.class));
    }

    @Test
    public void c1_storeInfoComesWithAutoLoginToo() {
        // No session in memory (e.g. the process was restarted): the home logs in with the saved account itself.
        ConfigUtils.putString(app(), "phone", PHONE);
        ConfigUtils.putString(app(), "password", stub.backend.BackendState.SEED_PASSWORD);
        home = start(HomeActivity.class);
        settle();
        // A token after a start with no session in memory shows the home logged in with the saved
        // phone and password.
        assertTrue(MyApp.getInstance().token != null && dots() == 2);
        assertTrue(toggle().isToggleOn());
        // its own login loads the pop-up ad too, and the ad's answer brings the unpriced-order reminder
        waitFor("pop-up ad", () -> showsLoadedImage(home.findViewById(R.id.iv_advert), R.drawable.default_image));
        assertNotNull(dialogWith("尚未录入价格"));
        waitForMenu();
        assertTrue(text(home).contains("首页"));
        clickMenu("订单收入");
        assertEquals("OrderRevenuePage", rnPage(OrderRevenueAvtivity.class));

        // A wrong saved password sends the user to the log-in screen, and the password is forgotten.
        MyApp.getInstance().userInfo = null;
        ConfigUtils.putString(app(), "password", "wrong");
        home = start(HomeActivity.class);
        assertTrue(waitForStart(MainActivity.class).getBooleanExtra("isFinishOtherActivity", false));
        // The saved password is overwritten with an empty string, not removed, so the default null
        // is never returned.
        assertEquals("", ConfigUtils.getString(app(), "password", null));
    }

    @Test
    public void c1_notAuthenticatedUserIsAskedToAuthenticate() {
        state().user(PHONE).addProperty("authStatus", "0");
        state().user(PHONE).addProperty("authMessage", "请完成实名认证");
        login();
        home = start(HomeActivity.class);
        clickInDialog("请完成实名认证", R.id.affirm); // 去认证
        assertTrue(text(follow(RealNameAuthenticationActivity.class)).contains("RealNameAuthenticationPage"));
    }

    @Test
    public void c2_toggleClosesAndOpensStoreAtBackend() {
        openHome();
        toggle().performClick();
        clickInDialog("关店后,你的商品将不能被搜索且无法出售", R.id.cancel); // 稍后关店
        // Lets any work the cancel posted run before checking that nothing changed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(toggle().isToggleOn());
        assertEquals("1", open());

        toggle().performClick();
        clickInDialog("关店后", R.id.affirm); // 立即关店
        settle();
        assertEquals("关店成功", latestToast());
        assertEquals("0", open());
        assertFalse(toggle().isToggleOn());

        toggle().performClick();
        clickInDialog("开店后,你的商品将能被搜索并售出", R.id.affirm); // 立即开店
        settle();
        assertEquals("开店成功", latestToast());
        assertEquals("1", open());
        assertTrue(toggle().isToggleOn());
    }

    @Test
    public void c2_storeWithoutOpenFlagIsAskedToOpen() {
        state().store(PHONE).remove("open");   // the backend sends "open": null
        openHome();
        // With no open flag the toggle starts off, and switching it on asks to open the store.
        assertFalse(toggle().isToggleOn());
        toggle().performClick();
        clickInDialog("开店后,你的商品将能被搜索并售出", R.id.affirm); // 立即开店
        settle();
        assertEquals("开店成功", latestToast());
        assertEquals("1", open());
        assertTrue(toggle().isToggleOn());
    }

    @Test
    public void c2_toggleRefusedUnlessStoreApproved() {
        // In review: a prompt at once and on the toggle, nothing sent.
        state().setStoreStatus(PHONE, "3");
        openHome();
        toggle().performClick();
        // For a store under review the toggle never flips and no request reaches the backend,
        // which still says "1".
        assertTrue(toggle().isToggleOn());
        assertNotNull(dialogWith("你的店铺正在审核中,请耐心等待"));
        assertEquals("1", open());

        // Suspended by the platform.
        state().setStoreStatus(PHONE, "4");
        openHome();
        toggle().performClick();
        assertTrue(toggle().isToggleOn());
        assertNotNull(dialogWith("店铺已被平台禁止开店"));
        assertEquals("1", open());

        // Suspended after the home loaded: the backend refuses, the toggle goes back.
        state().setStoreStatus(PHONE, "1");
        openHome();
        // The status changes after the home has loaded, so the home's own check passes and the
        // request is sent; the backend refuses it.
        state().setStoreStatus(PHONE, "4");
        toggle().performClick();
        clickInDialog("关店后", R.id.affirm);
        settle();
        assertEquals("开店失败,请检测网络是否正常", latestToast());
        assertTrue(toggle().isToggleOn());
        assertEquals("1", open());
        // The cached store keeps its open flag when the backend refuses.
        assertEquals("1", MyApp.getInstance().storeInfo.open);
    }

    @Test
    public void c3_bannerAndAdOpenTheirPages() {
        openHome();
        ViewPager pager = home.findViewById(R.id.viewPager);
        waitFor("banner page", () -> pager.getChildCount() > 0);
        // The pager keeps neighbouring pages as children too; only the child whose left edge
        // equals the scroll position is the page on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        }
        Intent banner = waitForStart(ShufflingActivity.class);
        assertEquals("activity1.html", banner.getStringExtra("requrl"));
        ShufflingActivity page = start(ShufflingActivity.class, banner);
        assertTrue(text(page).contains("详情"));
        WebView web = page.findViewById(R.id.webView);
        // The web page's address is built from the banner's requrl extra.
        assertEquals("http://images.example/supply/html/guide/activity1.html", shadowOf(web).getLastLoadedUrl());

        home.findViewById(R.id.iv_advert).performClick(); // the pop-up ad
        assertEquals("activity2.html", waitForStart(ShufflingActivity.class).getStringExtra("requrl"));
        assertEquals(View.GONE, home.findViewById(R.id.fl_open_advert).getVisibility());
    }

    @Test
    public void c4_priceEntryReminderAndProducts() {
        openHome();
        // The seeded orders leave exactly one booked order without a price.
        clickInDialog("您有1个预订单尚未录入价格，请及时录入", R.id.continues); // 去录入
        assertEquals("PriceEntryPage", rnPage(ThePriceProductActivity.class));
        clickMenu("打价商品");
        assertEquals("ThePriceProductPage", rnPage(ThePriceProductActivity.class));
    }

    @Test
    public void c4_reminderOnlyForBookingStoresWithUnpricedOrders() {
        // No pop-up ad configured: the reminder still comes.
        for (int i = state().guideImages().size() - 1; i >= 0; i--)
            if ("3".equals(state().guideImages().get(i).getAsJsonObject().get("type").getAsString())) state().guideImages().remove(i);
        openHome();
        assertNotNull(dialogWith("尚未录入价格"));
        assertEquals(View.GONE, home.findViewById(R.id.fl_open_advert).getVisibility());
        // Dismissed so the next home's check cannot find this stale reminder.
        dialogWith("尚未录入价格").dismiss();

        // Not a booking store: neither the reminder nor the price-entry menu.
        state().store(PHONE).addProperty("isBookType", "0");
        openHome();
        assertNull(dialogWith("尚未录入价格"));
        assertTrue(clickMenu("订单管理"));
        // A non-booking store's menu lacks the price-entry entry, so clickMenu finds nothing.
        assertFalse(clickMenu("打价商品"));

        // A booking store with every booked order priced: no reminder.
        state().store(PHONE).addProperty("isBookType", "1");
        for (JsonElement o : state().orders(PHONE))
            for (JsonElement it : ((JsonObject) o).getAsJsonArray("items")) ((JsonObject) it).addProperty("price", "3.00");
        openHome();
        assertTrue(clickMenu("打价商品"));
        assertNull(dialogWith("尚未录入价格"));
    }

    @Test
    public void c5_orderRevenuePageGetsTheStore() {
        openHome();
        clickMenu("订单收入");
        Bundle options = launchOptions(follow(OrderRevenueAvtivity.class));
        assertEquals("OrderRevenuePage", options.getString("firstPageName"));
        assertEquals(MyApp.getInstance().token, options.getString("token"));
        // The store id seeded for the test phone reaches the React Native page inside the userInfo
        // bundle.
        assertEquals("1001", options.getBundle("userInfo").getString("supplyStoreId"));
    }

    @Test
    public void c6_rnHomePageAndItsJumps() {
        login();
        HomeWithRNActivity a = start(HomeWithRNActivity.class);
        assertEquals("HomePage", launchOptions(a).getString("firstPageName"));
        // The bridge module is taken from the running React context, so its events go through the
        // same code the JavaScript side calls.
        RNtoAndroid bridge = ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RNtoAndroid.class);
        // One map is reused for all three events; each put overwrites page, and retailOrderId
        // rides along only from the third event on.
        Map<String, Object> info = new HashMap<>();
        info.put("page", "orderManage");
        bridge.postNotificationWithParams("PersonCenter_jumpToPage", new ReadableNativeMap(info));
        waitForStart(OrderFormActivity.class);
        info.put("page", "recharge");
        // Events from the platform-service page route through the same bridge method as the
        // person-centre ones.
        bridge.postNotificationWithParams("PlatformService_jumpToPage", new ReadableNativeMap(info));
        waitForStart(RechargeActivity.class);
        info.put("page", "orderManageDetail");
        info.put("retailOrderId", "5001");
        bridge.postNotificationWithParams("PersonCenter_jumpToPage", new ReadableNativeMap(info));
        Intent detail = waitForStart(ShowSpecificActivity.class);
        assertEquals("orderManageDetail", detail.getStringExtra("page"));
        assertEquals("5001", detail.getStringExtra("retailOrderId"));
    }
}
