/*
 * Robolectric tests walk the personal-center screens, both the React Native page and the native
 * one, plus settings, feedback, the update check and the buyer blacklist, against a stub backend
 * whose records are read back through state(). Each test first logs in, through personalCenter,
 * settingsAfterLogin or login directly. It then clicks rows and checks the screens started, the
 * dialogs shown and what the backend stored. The update tests depend on call order: offerApk and
 * signatures run before the settings screen starts, and settingsAfterLogin saves the login answer
 * before the screen can read it. waitForInstaller drains the started intents until an installer
 * intent turns up.
 */
package com.daltalia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.utils.Tool;
import com.daltalia.utils.VersionUpdateUtils;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendState;

public class PersonalJobsTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        advance(300);   // the screens re-enable their rows 300 ms after a click
    }

    /** The personal center as started directly (nothing in the app starts it), with the store loaded. */
    private PersonalCenterActivity personalCenter() {
        login();
        PersonalCenterActivity a = start(PersonalCenterActivity.class);
        settle();
        // Waits until the store info is loaded and the owner's name from it is on screen, so later
        // reads of the screen see the store's data.
        waitFor("store info", () -> MyApp.getInstance().storeInfo != null && text(a).contains("王建国"));
        return a;
    }

    /** Grants CALL_PHONE as the system does when the person allows the request the screen made. */
    private void allowCallRequest(Activity a) {
        // Checks that the screen asked for exactly CALL_PHONE and grants it in the shadow
        // application. It then delivers the result callback by hand with the request's own code,
        // so the screen carries on as it would after a real grant.
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, req.requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Expects a direct ACTION_CALL to the default hotline these tests use.
     */
    private static void assertDials(Intent i) {
        assertEquals(Intent.ACTION_CALL, i.getAction());
        assertEquals("tel:400-0000000", i.getDataString());
    }

    /** Installed app and the archive at the download path signed by the given signers (Robolectric reads no apk signatures). */
    private void signatures(String installed, String archive) {
        PackageManager pm = app().getPackageManager();
        // Replaces the installed package's signatures in place and registers the archive at the
        // app's download path with its own signer, so equal strings give matching signatures and
        // different strings give differing ones.
        shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] {new Signature(installed)};
        PackageInfo p = new PackageInfo();
        p.packageName = app().getPackageName();
        p.signatures = new Signature[] {new Signature(archive)};
        shadowOf(pm).setPackageArchiveInfo(new File(VersionUpdateUtils.getDiskCacheDir(app(), "/hl_gys.apk")).getPath(), p);
    }

    /** Settings with the update data the native login saved (login answer holds "code#name" and the apk url). */
    private SettingActivity settingsAfterLogin() {
        // Replays the login request for the seed account so that the saved update data is the
        // backend's real answer; any offerApk call therefore has to come before this one.
        String hash = com.cynovio.encryption.MD5.get32Md5WithContentAndFrequency(BackendState.SEED_PASSWORD, 30);
        JsonObject r = post("/user/login.do", null, "username", PHONE, "password", hash, "deviceNumber", "x",
                "deviceType", "0", "currentVersion", "3.4.0");
        // Saving the answer before login() and before the screen starts lets the settings screen
        // find the update data when it checks for updates.
        Tool.insertStringToSharedPreferences(MyApp.getInstance(), "CheckForUpdatesData", r.toString());
        login();
        SettingActivity a = start(SettingActivity.class);
        settle();
        return a;
    }

    /** The installer intent the app sent (ACTION_VIEW of an apk). */
    private Intent waitForInstaller() {
        // A one-element array carries the found intent out of the lambda, which can capture only
        // effectively final locals.
        final Intent[] found = new Intent[1];
        settle();
        waitFor("installer intent", () -> {
            // Drains the started intents until an ACTION_VIEW turns up; every other intent drained
            // on the way is consumed and can't be read afterwards.
            for (Intent i; (i = nextStarted()) != null; )
                if (Intent.ACTION_VIEW.equals(i.getAction())) { found[0] = i; return true; }
            return false;
        });
        return found[0];
    }

    private static boolean blacklisted(JsonElement list, int id) {
        // Backend blacklist entries are compared as integer buyer ids.
        for (JsonElement e : list.getAsJsonArray()) if (e.getAsInt() == id) return true;
        return false;
    }

    // ---------------------------------------------------------------- H1

    @Test
    public void rnPersonCenterReceiverOpensTheScreensJsAsksFor() throws Exception {
        login();
        PersonCenterActivity a = start(PersonCenterActivity.class);
        // The React Native screen shows the name of the page component it renders.
        assertTrue(text(a).contains("PersonCenterPage"));
        // The bridge module comes from the running React context, and each
        // postNotificationWithParams call below plays the role of an event sent from JS.
        RNtoAndroid bridge = ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RNtoAndroid.class);
        Map<String, Object> info = new HashMap<>();

        info.put("page", "myMessage");
        // Opening messages from JS resets the stored unread count from 4 to 0.
        Tool.insertIntegerToSharedPreferences(MyApp.getInstance(), "allnews", 4);
        bridge.postNotificationWithParams("PersonCenter_jumpToPage", new ReadableNativeMap(info));
        waitForStart(MyMessageActivity.class);
        assertEquals(0, Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "allnews", -1));

        info.put("page", "conpon");
        bridge.postNotificationWithParams("PersonCenter_jumpToPage", new ReadableNativeMap(info));
        // The coupon and password pages open ShowSpecificActivity with the page name passed on
        // unchanged.
        assertEquals("conpon", waitForStart(ShowSpecificActivity.class).getStringExtra("page"));
        info.put("page", "updatePwd");
        bridge.postNotificationWithParams("PersonCenter_jumpToPage", new ReadableNativeMap(info));
        assertEquals("updatePwd", waitForStart(ShowSpecificActivity.class).getStringExtra("page"));
        info.put("page", "orderManage");
        info.put("retailOrderId", "5001");
        // The order page is mapped to the detail page and carries the order id.
        bridge.postNotificationWithParams("PersonCenter_jumpToPage", new ReadableNativeMap(info));
        Intent detail = waitForStart(ShowSpecificActivity.class);
        assertEquals("orderManageDetail", detail.getStringExtra("page"));
        assertEquals("5001", detail.getStringExtra("retailOrderId"));

        // customer service: the dial dialog, then the call once the permission is there
        info.clear();
        info.put("phone", "400-0000000");
        // The permission is granted before the event, so the call starts right after the dialog's
        // continue button, with no permission request.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge.postNotificationWithParams("PersonCenter_callCustomerService", new ReadableNativeMap(info));
        assertTrue(dialogText().contains("400-0000000"));
        clickInDialog(R.id.continues);
        assertDials(nextStarted());
        info.put("phone", "400-1234567");                              // the number JS sends is dialled
        bridge.postNotificationWithParams("PersonCenter_callCustomerService", new ReadableNativeMap(info));
        assertTrue(dialogText().contains("400-1234567"));
        clickInDialog(R.id.continues);
        assertEquals("tel:400-1234567", nextStarted().getDataString());

        // an apk link opened in JS: downloaded and handed to the installer
        state().offerApk(26, "3.5.0", false);
        String url = backend.baseUrl() + "/download/daltalia-3.5.0.apk";
        // openUrl with an apk link downloads the file and hands it to the installer; the bytes at
        // the installer's path must equal the file the backend offered.
        bridge.openUrl(url);
        Intent install = waitForInstaller();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(state().file("daltalia-3.5.0.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // log out: back to the native login, session dropped
        bridge.postNotificationWithParams("PersonCenter_requestLogOff", new ReadableNativeMap(new HashMap<>()));
        // Logging off starts the native login with the flag to finish other screens, clears the
        // token and finishes the React Native screen.
        Intent login = waitForStart(MainActivity.class);
        assertTrue(login.getBooleanExtra("isFinishOtherActivity", false));
        assertNull(MyApp.getInstance().token);
        assertTrue(a.isFinishing());
    }

    // ---------------------------------------------------------------- H2, H3, H9, H10

    @Test
    public void personalCenterShowsTheStoreAndTheUnreadBadge() {
        Tool.insertIntegerToSharedPreferences(MyApp.getInstance(), "allnews", 3);
        PersonalCenterActivity a = personalCenter();
        View guide = a.findViewById(R.id.fl_pc_guide_page);   // first visit: the guide covers the screen until touched
        assertEquals(View.VISIBLE, guide.getVisibility());
        // MotionEvent action 0 is ACTION_DOWN, here at (10, 10); one touch on the guide pager
        // hides the guide.
        a.findViewById(R.id.vp_pc_guide_page).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0));
        assertEquals(View.GONE, guide.getVisibility());
        String t = text(a);
        assertTrue(t, t.contains("王建国") && t.contains("鲜丰果蔬批发"));
        // The unread count stored before start is shown on the badge.
        q.rorbin.badgeview.QBadgeView badge = badge(a);
        assertEquals("3", badge.getBadgeText());

        click(a, R.id.line_mynews);
        assertTrue(waitForStart(MyMessageActivity.class) != null);
        // Opening messages also clears the badge count.
        assertEquals(0, badge.getBadgeNumber());
        click(a, R.id.line_blacklist);
        waitForStart(BlackListActivity.class);
        // Settings open from the title's right button, while coupons open as a fragment inside the
        // same activity.
        a.findViewById(R.id.title_right_btn).performClick();
        waitForStart(SettingActivity.class);
        click(a, R.id.line_coupons);
        assertEquals("CouponsManageFragment", shownFragment(a).getClass().getSimpleName());
    }

    /**
     * The badge is looked up among the siblings of the news count view; if there is none, the test
     * fails with an AssertionError.
     */
    private static q.rorbin.badgeview.QBadgeView badge(Activity a) {
        View count = a.findViewById(R.id.tv_newscount);
        android.view.ViewGroup box = (android.view.ViewGroup) count.getParent();
        for (int i = 0; i < box.getChildCount(); i++)
            if (box.getChildAt(i) instanceof q.rorbin.badgeview.QBadgeView) return (q.rorbin.badgeview.QBadgeView) box.getChildAt(i);
        throw new AssertionError("no badge");
    }

    @Test
    public void storeDocumentShowsTheStoreData() {
        PersonalCenterActivity a = personalCenter();
        click(a, R.id.line_info);
        assertEquals("UserBasicDocumentFragment", shownFragment(a).getClass().getSimpleName());
        // The document fragment shows the owner, the login phone, the store name, the bank card
        // and the bank, all from the backend.
        String t = text(a);
        assertTrue(t, t.contains("王建国") && t.contains(PHONE) && t.contains("鲜丰果蔬批发")
                && t.contains("6222020200112233445") && t.contains("工商银行朝阳支行"));
    }

    @Test
    public void handbookOpensTheRnPage() {
        PersonalCenterActivity a = personalCenter();
        click(a, R.id.line_handBook);
        // The handbook row starts HandBookActivity, whose React Native page name appears in its
        // text.
        HandBookActivity h = follow(HandBookActivity.class);
        assertTrue(text(h).contains("HandBookPage"));
    }

    @Test
    public void customerServiceDialsTheHotline() {
        PersonalCenterActivity a = personalCenter();
        click(a, R.id.line_customerService);
        assertTrue(dialogText().contains("400-0000000"));
        clickInDialog(R.id.continues);
        // Here the permission is not granted beforehand, so continuing in the dialog makes the
        // screen request it, and the call starts only after allowCallRequest.
        allowCallRequest(a);
        assertDials(nextStarted());
    }

    // ---------------------------------------------------------------- H5, H6, H7

    @Test
    public void feedbackIsStoredByTheBackend() {
        SettingActivity a = settingsAfterLogin();
        click(a, R.id.line_feedback);
        ((EditText) a.findViewById(R.id.et_feedback)).setText("希望增加批量改价");
        ((EditText) a.findViewById(R.id.et_feedback_phone)).setText("13911112222");
        // Uploading sends the text and the contact phone; the success view becomes visible once
        // the request completes.
        click(a, R.id.btn_upload);
        settle();
        waitFor("feedback sent", () -> a.findViewById(R.id.feedback_ok).getVisibility() == View.VISIBLE);
        // The backend's first feedback entry holds the same text and phone.
        JsonObject f = state().feedback().get(0).getAsJsonObject();
        assertEquals("希望增加批量改价", f.get("content").getAsString());
        assertEquals("13911112222", f.get("phone").getAsString());
    }

    @Test
    public void helpCenterAndAboutShowTheirPages() throws Exception {
        SettingActivity a = settingsAfterLogin();
        click(a, R.id.line_helpCenter);
        assertTrue(text(a).contains("帮助中心"));
        // The help center loads a remote page into the web view; the test then fetches the same
        // address to check that it is served.
        String help = shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertEquals("http://api.example/help/supply_help.html", help);
        assertTrue(new String(readAll(new java.net.URL(help).openStream()), "UTF-8").contains("帮助中心"));   // served (via the proxy)
        // Popping the back stack returns to the settings rows before the about row is clicked.
        a.getSupportFragmentManager().popBackStackImmediate();
        click(a, R.id.line_aboutHn);
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) a.findViewById(R.id.wv_content)).getLastLoadedUrl());
        // The about page is a bundled asset, read back here from the app's assets.
        assertTrue(new String(readAll(a.getAssets().open("about.html")), "UTF-8").contains("关于"));
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until read returns -1 at the end of the stream; the stream is not closed here.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- H8

    @Test
    public void updateCheckDownloadsTheNewerApkAndInstallsIt() throws Exception {
        state().offerApk(26, "3.5.0", false);
        // Equal signers make the downloaded archive match the installed app.
        signatures("cafe", "cafe");
        SettingActivity a = settingsAfterLogin();
        click(a, R.id.line_versionUpdate);
        // The update dialog names the offered version.
        assertTrue(dialogText().contains("V3.5.0"));
        clickInDialog(R.id.continues);
        Intent install = waitForInstaller();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(state().file("daltalia-3.5.0.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    // ---------------------------------------------------------------- H11, H12

    @Test
    public void buyerFoundBySearchIsBlacklistedAndRemovedAgain() {
        PersonalCenterActivity pc = personalCenter();
        click(pc, R.id.line_blacklist);
        // The blacklist screen is rebuilt from the intent the personal center started, so the test
        // holds its controller and can pause and resume it later.
        ActivityController<BlackListActivity> bc = Robolectric.buildActivity(BlackListActivity.class, waitForStart(BlackListActivity.class)).setup();
        BlackListActivity bl = bc.get();
        settle();
        // The backend's blacklist already holds one buyer before the test adds another.
        waitFor("blacklist", () -> text(bl).contains("陈记生鲜"));

        bl.findViewById(R.id.line_add_blacklist).performClick();
        SearchBuyerActivity s = follow(SearchBuyerActivity.class);
        settle();
        // Before any search, the screen lists the buyers who ordered within the last two weeks.
        waitFor("recent buyers", () -> text(s).contains("两周内下单的买家") && text(s).contains("李家超市"));
        EditText box = s.findViewById(R.id.et_search_buyer);
        box.setText("李家");
        // The keyboard's search action runs the search, and the results must drop the buyers that
        // don't match.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        waitFor("search result", () -> text(s).contains("搜索结果") && !text(s).contains("张记水果店"));
        ListView list = s.findViewById(R.id.xlv_content);
        // Row 1 is the first result after the header; confirming its dialog adds the buyer and
        // finishes the search screen.
        list.performItemClick(null, 1, 0);
        assertTrue(dialogText().contains("是否拉黑李家超市"));
        clickInDialog(R.id.continues);
        settle();
        waitFor("added", s::isFinishing);
        // Buyer id 302 is now in the backend's blacklist.
        assertTrue(blacklisted(state().blacklist(PHONE), 302));

        // Pausing and resuming the blacklist screen makes it reload and show the new buyer.
        bc.pause().resume();
        settle();
        waitFor("blacklist shows the buyer", () -> text(bl).contains("李家超市"));
        ListView bll = bl.findViewById(R.id.xlv_content);
        bll.getOnItemLongClickListener().onItemLongClick(bll, null, 2, 0);   // row 2: after the header and 陈记生鲜
        assertTrue(dialogText().contains("是否将李家超市移出黑名单"));
        clickInDialog(R.id.continues);
        settle();
        waitFor("removed", () -> !text(bl).contains("李家超市"));
        assertFalse(blacklisted(state().blacklist(PHONE), 302));
        // Only the long-pressed buyer is removed; id 304, which was there before, stays.
        assertTrue(blacklisted(state().blacklist(PHONE), 304));
    }

    @Test
    public void searchRefusesAnEmptyNameAndCancelBlacklistsNobody() {
        personalCenter();
        SearchBuyerActivity s = start(SearchBuyerActivity.class);
        settle();
        waitFor("recent buyers", () -> text(s).contains("李家超市"));
        EditText box = s.findViewById(R.id.et_search_buyer);
        // A name of spaces only is refused with a toast, and the recent buyers stay listed.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入需要搜索的买家名称", latestToast());
        assertTrue(text(s).contains("两周内下单的买家"));
        ((ListView) s.findViewById(R.id.xlv_content)).performItemClick(null, 2, 0);
        // Row 2, after the header, asks to blacklist that buyer; giving up still finishes the
        // search screen and leaves the backend with its single blacklisted buyer.
        assertTrue(dialogText().contains("是否拉黑李家超市"));
        clickInDialog(R.id.give_up);
        assertTrue(s.isFinishing());
        assertEquals(1, state().blacklist(PHONE).size());
    }

    @Test
    public void feedbackWithoutTextIsRefused() {
        SettingActivity a = settingsAfterLogin();
        click(a, R.id.line_feedback);
        ((EditText) a.findViewById(R.id.et_feedback)).setText("   ");
        ((EditText) a.findViewById(R.id.et_feedback_phone)).setText("13911112222");
        click(a, R.id.btn_upload);
        // Feedback of only whitespace is refused with a toast before any request is sent.
        assertEquals("请填写反馈内容", latestToast());
        assertNull(ShadowDialog.getLatestDialog());   // no request went out (it would show the loading dialog)
        assertEquals(View.GONE, a.findViewById(R.id.feedback_ok).getVisibility());
        // The backend received no feedback.
        assertEquals(0, state().feedback().size());
    }

    @Test
    public void updateCheckOffersNothingWhenCurrentAndRejectsAForeignArchive() throws Exception {
        SettingActivity current = settingsAfterLogin();   // the backend names the installed version 25
        Dialog before = ShadowDialog.getLatestDialog();
        click(current, R.id.line_versionUpdate);
        // With no newer version the click opens no new dialog, so the latest dialog is still the
        // one seen before the click.
        assertTrue(ShadowDialog.getLatestDialog() == before);

        state().offerApk(26, "3.5.0", false);
        // Different signers make the downloaded archive foreign to the installed app.
        signatures("cafe", "beef");
        SettingActivity a = settingsAfterLogin();
        click(a, R.id.line_versionUpdate);
        clickInDialog(R.id.continues);
        settle();
        waitFor("download refused", () -> latestToast() != null && latestToast().startsWith("下载安装包失败"));
        assertEquals("下载安装包失败", latestToast());   // an update that isn't forced: the app stays open
        assertFalse(a.isFinishing());
        // No installer intent was started, and the downloaded file is gone from the download path.
        for (Intent i; (i = nextStarted()) != null; ) assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
        assertFalse(new File(VersionUpdateUtils.getDiskCacheDir(app(), "/hl_gys.apk")).exists());
    }
}
