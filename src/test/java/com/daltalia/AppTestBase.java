package com.daltalia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalia.app.MyApp;
import com.daltalia.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    @After
    public void stopBackend() {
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

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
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
