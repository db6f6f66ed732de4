/*
 * Robolectric tests that drive the launch screens in turn against the backend state held by
 * AppTestBase. Each test checks which activity starts next, what lands in preferences and files,
 * and which dialog, progress text or toast shows. The dialog helpers read dialogs through
 * ShadowDialog. completeDownloads lets the queued hot-fix and APK requests reach their receivers.
 * Timing rules (the splash's 2 s, the ad's 5 s, the 3 s pause before a retry) are checked by
 * stepping the clock with the base class's advance and settle helpers.
 */
package com.daltalia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynovio.utils.ConfigUtils;
import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.main.platformservice.RechargeActivity;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The app's start, jobs A1–A6: splash, first-run guide, start ad, version and hot-fix check, APK update, RN shell. */
public class LaunchJobsTest extends AppTestBase {

    /**
     * The default is null, so an unset key asserts as null rather than as an empty string.
     */
    private String pref(String key) {
        return ConfigUtils.getString(app(), key, null);
    }

    /**
     * Reads the whole file as UTF-8; the hot-fix test uses it on the bundle and version files the
     * app writes.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** The alert dialog shown last while it shows (the progress dialog aside), or null. */
    private static AlertDialog alert() {
        // The latest dialog may be a progress dialog or one already dismissed; both count as no
        // alert here.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String alertText() {
        AlertDialog d = alert();
        // Returns an empty string instead of null so waitFor conditions can call contains() on it
        // while no alert shows.
        return d == null ? "" : visibleText(d.getWindow().getDecorView());
    }

    private void clickDialogButton() {
        // Precondition: an alert shows, or alert() returns null and this throws. Idling the main
        // looper runs the work the click posts, such as starting the next screen.
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the shown progress dialog. */
    private static String progressText() {
        Dialog d = null;
        // Scans every shown dialog and keeps the last showing ProgressDialog, because the latest
        // dialog may be an alert on top of it.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof android.app.ProgressDialog && shown.isShowing()) d = shown;
        }
        assertTrue("a progress dialog shows", d != null);
        return visibleText(d.getWindow().getDecorView()).trim();
    }

    /** Plays Android's DownloadManager: fetches each pending request's URL into the file it names, marks it done, announces it. */
    private void completeDownloads() throws Exception {
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < dm.getRequestCount(); id++) {   // ids are 0, 1, ... in enqueue order
            ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(id));
            // Skipping finished requests lets the method run again after later enqueues without
            // copying or broadcasting a request twice.
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
            try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                // REPLACE_EXISTING lets the copy overwrite a file already at the destination.
                Files.copy(in, new File(r.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The status is set before the broadcast, so a receiver that queries the manager finds
            // the request successful.
            r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** Welcome is created, its start-ad fetch lands, then it shows: after its 2 s fade it opens the next screen. */
    private void splashThenExpect(Class<? extends Activity> next, String advertUrl) {
        // Only created, not shown: the start-ad fetch settles first, so the measured 2 s counts
        // from becoming visible and not from the fetch.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).create();
        settle();
        assertEquals(advertUrl, pref("open_advert_url"));
        // Nothing may open before the splash is visible.
        assertNull(nextStarted());
        long shown = SystemClock.uptimeMillis();
        welcome.start().postCreate(null).resume().visible();
        waitForStart(next);
        assertTrue(SystemClock.uptimeMillis() - shown >= 2000);
        assertTrue(welcome.get().isFinishing());   // Back on the next screens does not bring the splash back
    }

    @Test
    public void a1_splashKeepsStartAdConfigAndOpensGuideOnFirstRun() {
        // With no isOpenGuide flag, this counts as the first run, and the guide opens. The ad's
        // tap target is stored as open_link next to its image.
        splashThenExpect(GuideActivity.class, "ad_start.png");
        assertEquals("activity1.html", pref("open_link"));
    }

    @Test
    public void splashGoesOnByGuideFlagAndStartAd() {
        // The guide is already seen and an ad image is configured, so the splash goes to the ad.
        ConfigUtils.putBoolean(app(), "isOpenGuide", true);
        splashThenExpect(AdvertActivity.class, "ad_start.png");

        // Removing every guide-image entry of type "0" leaves no start ad, so open_advert_url
        // becomes empty and the splash opens LoadRNActivity directly.
        for (Iterator<JsonElement> it = state().guideImages().iterator(); it.hasNext(); )
            if ("0".equals(it.next().getAsJsonObject().get("type").getAsString())) it.remove();
        splashThenExpect(LoadRNActivity.class, "");
    }

    @Test
    public void a2_guidePagesThenStart() {
        GuideActivity g = start(GuideActivity.class);
        ViewPager pager = g.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Paging forward has the pager build the later pages, so the page that carries the click
        // listener is among its children below.
        for (int i = 1; i < 3; i++) pager.setCurrentItem(i);
        text(g);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertNotNull(page.getBackground());
            // Only the start page has a click listener. If none had one, last stays null and
            // performClick throws.
            if (page.hasOnClickListeners()) last = page;
        }
        // The flag is set only by the tap, not by viewing the pages.
        assertFalse(ConfigUtils.getBoolean(app(), "isOpenGuide", false));
        last.performClick();
        waitForStart(LoadRNActivity.class);
        assertTrue(ConfigUtils.getBoolean(app(), "isOpenGuide", false));
        assertTrue(g.isFinishing());
    }

    @Test
    public void a3_startAdShowsImageCountsDownAndTapOpensItsLink() {
        ConfigUtils.putString(app(), "open_advert_url", "ad_start.png");
        ConfigUtils.putString(app(), "open_link", "activity1.html");
        AdvertActivity a = start(AdvertActivity.class);
        ImageView image = a.findViewById(R.id.iv_advert);
        // Waits until the image holds a loaded picture instead of the default_image placeholder.
        waitFor("ad image", () -> showsLoadedImage(image, R.drawable.default_image));
        TextView skip = a.findViewById(R.id.time_btn);
        waitFor("countdown", () -> "3秒跳过".contentEquals(skip.getText()));
        image.performClick();
        // The tapped ad's link travels as the StarAdHtmlUrl extra.
        assertEquals("activity1.html", waitForStart(LoadRNActivity.class).getStringExtra("StarAdHtmlUrl"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void startAdGoesOnAfterFiveSecondsOrSkip() {
        AdvertActivity a = start(AdvertActivity.class);
        a.findViewById(R.id.iv_advert).performClick();   // no link: the tap does nothing
        // 4900 ms is under the 5 s timeout, so nothing starts yet. The next 200 ms brings the
        // total to 5100 ms, and LoadRNActivity starts.
        advance(4900);
        assertNull(nextStarted());
        advance(200);
        // No open_link was stored, so the timeout passes no link.
        assertNull(waitForStart(LoadRNActivity.class).getStringExtra("StarAdHtmlUrl"));
        assertTrue(a.isFinishing());

        AdvertActivity b = start(AdvertActivity.class);
        b.findViewById(R.id.time_btn).performClick();
        waitForStart(LoadRNActivity.class);
        // 6000 ms more after the skip starts nothing, so the skip also stops the timer.
        advance(6000);
        assertNull(nextStarted());
    }

    @Test
    public void a4_versionCheckUpToDateOpensRnShellWithAdLink() throws Exception {
        // The backend offers nothing newer here, so the version check goes straight on to the
        // shell.
        LoadRNActivity l = start(LoadRNActivity.class, new Intent(app(), LoadRNActivity.class).putExtra("StarAdHtmlUrl", "activity1.html"));
        Intent show = waitForStart(LoadRN_Show_Activity.class);
        assertEquals("true", show.getStringExtra("AutoLogin"));
        assertEquals("activity1.html", show.getStringExtra("StarAdHtmlUrl"));
        assertTrue(l.isFinishing());
    }

    @Test
    public void a4_newerHotfixIsDownloadedUnzippedAndReloaded() throws Exception {
        // The backend offers hot fix 1.0.2, newer than the installed bundle.
        state().offerHotfix("1.0.2");
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        start(LoadRNActivity.class);
        waitFor("hot-fix download", () -> dm.getRequestCount() == 1);
        // The shell must not open while the patch download is pending.
        assertNull(nextStarted());
        completeDownloads();
        waitFor("hot fix installed", () -> alertText().contains("更新补丁安装完成"));
        // After install, the local bundle carries the 1.0.2 marker, the version file holds 1.0.2,
        // and React loads from the local bundle path.
        assertTrue(read(MyApp.JS_BUNDLE_LOCAL_PATH_reader).contains("__hotfixVersion = \"1.0.2\""));
        assertEquals("1.0.2", read(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version));
        assertEquals(MyApp.JS_BUNDLE_LOCAL_PATH_reader,
                MyApp.getInstance().getReactNativeHost().getReactInstanceManager().getSourceUrl());
        clickDialogButton();
        waitForStart(LoadRN_Show_Activity.class);

        start(LoadRNActivity.class);   // next start: up to date, no second download
        waitForStart(LoadRN_Show_Activity.class);
        // The stored version now matches the offer, so the second start enqueues nothing and the
        // count stays 1.
        assertEquals(1, dm.getRequestCount());
    }

    @Test
    public void hotfixDownloadGoesOnOnceOverAPauseAndAFailedOneAsksToRetry() {
        state().offerHotfix("1.0.2");
        ShadowDownloadManager dm = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        ActivityController<LoadRNActivity> c = Robolectric.buildActivity(LoadRNActivity.class).setup();
        waitFor("hot-fix download", () -> dm.getRequestCount() == 1);
        // Pausing and resuming must not enqueue a second request for the same patch.
        c.pause().resume();   // e.g. the user looked at another app meanwhile
        settle();
        assertEquals(1, dm.getRequestCount());
        // the download ends without a file: the user is asked to download again
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitFor("retry dialog", () -> alertText().contains("下载补丁失败"));
    }

    @Test
    public void versionCheckFailureAsksToRetryAndNetworkLossRetriesAfterAPause() throws Exception {
        // With a maintenance window set, the version check fails. Clearing it before the retry
        // click lets the retry succeed.
        state().setMaintenance("02:00-04:00");
        start(LoadRNActivity.class);
        settle();
        assertTrue(alertText().contains("检测版本失败..."));
        state().setMaintenance(null);
        clickDialogButton();
        waitForStart(LoadRN_Show_Activity.class);

        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the OS choose a free port.
        ServerSocket down = new ServerSocket(0);   // a host that drops every connection
        Thread t = new Thread(() -> {
            try {
                // Each connection is closed as soon as it is accepted and then counted. The loop
                // ends when down.close() makes accept throw.
                while (true) { down.accept().close(); tries.incrementAndGet(); }
            } catch (Exception e) { /* closed */ }
        });
        // As a daemon, the thread never keeps the JVM alive after the test.
        t.setDaemon(true);
        t.start();
        // The old base URL is kept so it can be restored before the last retry.
        String base = System.getProperty("afinal.base.url");
        System.setProperty("afinal.base.url", "http://127.0.0.1:" + down.getLocalPort());
        start(LoadRNActivity.class);
        settle();   // the try fails
        waitFor("first try", () -> tries.get() > 0);
        // 2900 ms is still inside the 3 s pause: no request is in flight and the plain wait
        // message shows. 100 ms more reaches 3000 ms, and the retry shows the network-error
        // message.
        advance(2900);
        assertEquals("no try again before the pause is over", 0, FinalHttp.requestsInFlight());
        assertEquals("请稍候...", progressText());
        advance(100);
        assertEquals("网络异常，正在重试...", progressText());
        settle();   // the second try fails too
        // Restoring the URL and closing the socket before the next 3000 ms lets the third try
        // reach the backend and succeed.
        System.setProperty("afinal.base.url", base);
        down.close();
        advance(3000);
        settle();
        waitForStart(LoadRN_Show_Activity.class);
    }

    @Test
    public void a5_newerApkIsDownloadedWithProgressAndHandedToInstaller() throws Exception {
        // The backend offers APK 3.5.0, so LoadRNActivity opens the update dialog.
        state().offerApk(26, "3.5.0", false);
        start(LoadRNActivity.class);
        VersionUpdateDialogActivity v = follow(VersionUpdateDialogActivity.class);
        assertTrue(text(v).contains("发现新版本"));
        v.findViewById(R.id.vudl_update_btv).performClick();
        // A one-element array lets the lambda hand back the intent it caught.
        Intent[] install = new Intent[1];
        waitFor("installer", () -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file given to the installer must match the served APK byte for byte.
        assertArrayEquals(state().file("daltalia-3.5.0.apk"), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        assertEquals(100, ((ProgressBar) v.findViewById(R.id.vudl_progress_bar_pb)).getProgress());
        assertTrue(text(v).contains("正在更新\n更新至100%"));
        assertEquals("下载成功", latestToast());
    }

    @Test
    public void failedApkDownloadCanBeRetried() {
        // The backend has no such file, so the download fails.
        VersionUpdateDialogActivity v = start(VersionUpdateDialogActivity.class, new Intent(app(), VersionUpdateDialogActivity.class)
                .putExtra("downLoadUrl", backend.baseUrl() + "/download/daltalia-9.9.9.apk"));   // not on the server
        View update = v.findViewById(R.id.vudl_update_btv);
        update.performClick();
        // The button hides while downloading and shows again after the failure, so the user can
        // retry.
        assertEquals(View.GONE, update.getVisibility());
        waitFor("failure", () -> "下载失败".equals(latestToast()));
        assertEquals(View.VISIBLE, update.getVisibility());
    }

    @Test
    public void a6_rnShellShowsReactHomeAsksPermissionsAndTakesBridgeJumps() {
        LoadRN_Show_Activity a = start(LoadRN_Show_Activity.class, new Intent(app(), LoadRN_Show_Activity.class)
                .putExtra("AutoLogin", "true").putExtra("StarAdHtmlUrl", "activity1.html"));
        // The React root is the first child of the content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("ReactHome", root.getJSModuleName());
        assertEquals("ReactHome\n", text(a));
        // With an ad link present, the props carry AutoLogin "false". Without one (the second
        // shell below), they keep "true".
        assertEquals("false", root.getAppProperties().getString("AutoLogin"));
        assertEquals("activity1.html", root.getAppProperties().getString("StarAdHtmlUrl"));
        PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        // Request code 123 asks for these three permissions, in this order.
        assertEquals(123, p.requestCode);
        assertEquals(Arrays.asList(permission.READ_PHONE_STATE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA),
                Arrays.asList(p.requestedPermissions));

        // A bridge call asking for page "recharge" makes the shell start RechargeActivity.
        MyApp.getInstance().reactContext.getNativeModule(RNtoAndroid.class).postNotificationWithParams(
                "PlatformService_jumpToPage", new ReadableNativeMap(Collections.<String, Object>singletonMap("page", "recharge")));
        waitForStart(RechargeActivity.class);

        LoadRN_Show_Activity b = start(LoadRN_Show_Activity.class, new Intent(app(), LoadRN_Show_Activity.class).putExtra("AutoLogin", "true"));
        ReactRootView plain = (ReactRootView) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("true", plain.getAppProperties().getString("AutoLogin"));
        // A missing StarAdHtmlUrl extra reaches React as an empty string, not null.
        assertEquals("", plain.getAppProperties().getString("StarAdHtmlUrl"));
    }
}
