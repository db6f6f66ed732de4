package com.daltalia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalia.app.MyApp;
import com.daltalia.fragment.platformservice.PrintLabelFragment;
import com.daltalia.fragment.product.AddProductImageFragment;
import com.daltalia.fragment.product.AllProductManageFragment;
import com.daltalia.main.R;
import com.daltalia.model.UserInfo;
import com.daltalia.model.UserStoreInfo;
import com.daltalia.utils.AppErrorCodeUtils;
import com.daltalia.utils.CouponConfigUtils;
import com.daltalia.utils.DictionariesUtils;
import com.daltalia.utils.UserUtils;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import net.tsz.afinal.FinalHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.backend.BackendState;

/** Plays the host for the app's jobs: a fresh backend stand-in per test, the app pointed at it, helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected static final String PHONE = BackendState.SEED_PHONE;

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        System.setProperty("afinal.base.url", backend.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    /** Robolectric keeps static fields from test to test: give the app's static state back as a fresh process has it. */
    @Before
    public void freshStatics() throws Exception {
        for (String f : new String[]{"INVILID_LOGIN", "loginDialog", "ILLEGAL_LOGIN", "FOUND_LOGIN"}) {
            Field field = AppErrorCodeUtils.class.getDeclaredField(f);   // one dialog per code for the whole process
            field.setAccessible(true);
            field.set(null, null);
        }
        new UserUtils().setCallback(null);
        for (Map<String, String> m : Arrays.asList(CouponConfigUtils.typeMap, CouponConfigUtils.sendExplainMap,
                CouponConfigUtils.sendExplainListMap, CouponConfigUtils.conditionMap, CouponConfigUtils.quotaTypeMap,
                DictionariesUtils.applyTypeMap)) m.clear();
        PrintLabelFragment.clean = false;
        AllProductManageFragment.sortShow = false;
        AddProductImageFragment.mDetails = null;
    }

    /** The app's requests still in flight are answered first, so that none reaches the next test. */
    @After
    public void stopBackend() {
        answered();
        backend.stop();
    }

    protected BackendState state() {
        return backend.state();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its due delayed tasks) until the condition holds; background threads go on meanwhile. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Runs the main looper until no afinal request of the app is in flight and their answers have been handled. The answers
     * of the requests in flight together are handled together, after all of them came (as on a device, where a screen's
     * requests take about the same time), so a request the app sends on an answer is answered after the others.
     */
    protected void settle() {
        do {
            answered();
            shadowOf(Looper.getMainLooper()).idle();
        } while (FinalHttp.requestsInFlight() > 0);
    }

    /** Waits, the main looper holding still, until every afinal request in flight has posted its answer to it. */
    protected static void answered() {
        long end = System.currentTimeMillis() + 15000;
        while (FinalHttp.requestsInFlight() > 0) {
            if (System.currentTimeMillis() > end) fail("the app's requests did not finish");
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** True once the ImageView shows a loaded bitmap rather than one of the given placeholder drawables. */
    protected static boolean showsLoadedImage(android.widget.ImageView v, int... placeholders) {
        android.graphics.drawable.Drawable d = v.getDrawable();
        if (!(d instanceof android.graphics.drawable.BitmapDrawable)) return false;
        for (int p : placeholders) {
            if (d.getConstantState() == v.getResources().getDrawable(p).getConstantState()) return false;
        }
        return true;
    }

    /** Lets the app's own timers run for the given time. */
    protected void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The next Activity the app started (from any context), or null. */
    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits until the app starts an Activity of the given class and returns its intent. */
    protected Intent waitForStart(Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) { found[0] = i; return true; }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the Activity the app asked for. */
    protected <T extends Activity> T follow(Class<T> cls) {
        return start(cls, waitForStart(cls));
    }

    /** Text of the latest toast, also of one that shows its own view (ToastUtils). */
    protected static String latestToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? ShadowToast.getTextOfLatestToast() : visibleText(t.getView()).trim();
    }

    /** The next start of an Activity of the class among those the app made so far, or null. */
    protected Intent startedOf(Class<? extends Activity> cls) {
        for (Intent i; (i = nextStarted()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        return null;
    }

    /** Presses Back on the activity. */
    protected static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment the activity shows in main_content_fl. */
    protected static Fragment shownFragment(FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
    }

    /** Visible text of the latest dialog while it shows, else "". */
    protected static String dialogText() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : visibleText(d.getWindow().getDecorView());
    }

    /** The newest dialog on screen that shows this text, or null. */
    protected static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && visibleText(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /** Clicks the view of the latest dialog. */
    protected static void clickInDialog(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date on the shown date picker dialog and presses its positive button. */
    protected static void pickDate(LocalDate day) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker p = find(d.getWindow().getDecorView(), DatePicker.class);
        p.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type under v, or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** The first text view under v that reads the label, or null. */
    protected static TextView withText(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = withText(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** The shown view with this id (fragments hidden in the back stack keep theirs), or null. */
    protected static View shownView(View v, int id) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shownView(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** The shown view with this id on the activity's screen. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T shownView(Activity a, int id) {
        View v = shownView(a.getWindow().getDecorView(), id);
        assertNotNull("no shown view " + a.getResources().getResourceEntryName(id), v);
        return (T) v;
    }

    /** The launch options of the React Native root the activity shows. */
    protected static Bundle launchOptions(Activity a) {
        return ((ReactRootView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getAppProperties();
    }

    /** A JS object argument from keys and values. */
    protected static ReadableNativeMap js(String... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return new ReadableNativeMap(m);
    }

    /** All visible text under a view, one line per TextView. */
    public static String visibleText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    protected String text(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return visibleText(a.getWindow().getDecorView());
    }

    /** Logs the seed account in at the backend, as UserUtils.login does, and keeps the session in MyApp. */
    protected UserInfo login() {
        String hash = com.cynovio.encryption.MD5.get32Md5WithContentAndFrequency(BackendState.SEED_PASSWORD, 30);
        JsonObject r = post("/user/login.do", null, "username", PHONE, "password", hash, "deviceNumber", "x", "deviceType", "0", "currentVersion", "3.4.0");
        UserInfo u = new Gson().fromJson(r.get("obj"), UserInfo.class);
        assertNotNull(u.token);
        MyApp.getInstance().userInfo = u;
        MyApp.getInstance().token = u.token;
        return u;
    }

    /** Logs in and loads the store profile into MyApp, as UserUtils.getInformation does. */
    protected void session() {
        login();
        JsonObject r = post("/store/storeInfoList.do", MyApp.getInstance().token);
        MyApp.getInstance().storeInfo = new Gson().fromJson(r.getAsJsonArray("obj").get(0), UserStoreInfo.class);
    }

    /** A direct form POST to the backend stand-in (for setting up state as another client would). */
    protected JsonObject post(String path, String token, String... kv) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                if (b.length() > 0) b.append('&');
                b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            try (OutputStream o = c.getOutputStream()) { o.write(b.toString().getBytes(StandardCharsets.UTF_8)); }
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new Gson().fromJson(s.hasNext() ? s.next() : "{}", JsonObject.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
