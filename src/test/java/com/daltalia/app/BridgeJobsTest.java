/*
 * Drives the app's React Native bridge module by calling its methods directly, as JS would, on the
 * module instance held by the running app's React context, then checks the native effects:
 * Activity starts, toasts, dialogs, broadcasts, saved preferences, files and the events the app
 * sends back to JS. Most tests first open the RN shell so that a React context and a resumed
 * Activity exist. Java-to-JS replies are caught by a recording Callback, and starts are read back
 * through the base class's started-intent queue. State carries between steps through
 * MyApp.getInstance(), ConfigUtils preferences and the test backend, so the order of calls inside
 * each test matters.
 */
package com.daltalia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynovio.encryption.MD5;
import com.cynovio.utils.ConfigUtils;
import com.daltalia.AppTestBase;
import com.daltalia.fragment.platformservice.RechargeFragment;
import com.daltalia.main.CompleteDataActivity;
import com.daltalia.main.HomeActivity;
import com.daltalia.main.HomeWithRNActivity;
import com.daltalia.main.ImageCropperActivity;
import com.daltalia.main.LoadRN_Show_Activity;
import com.daltalia.main.MainActivity;
import com.daltalia.main.OrderFormActivity;
import com.daltalia.main.R;
import com.daltalia.main.ShowSpecificActivity;
import com.daltalia.main.platformservice.PlatformServiceWithRNActivity;
import com.daltalia.main.platformservice.RechargeActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs K1–K18: RNtoAndroid ("RNBridgeModule") called as JS calls it, on the module the running app created. */
public class BridgeJobsTest extends AppTestBase {

    /** A JS function handed to Java: keeps the arguments of each call. */
    private static class Answer implements Callback {
        /**
         * Each invoke adds its argument array in call order, so a test can compare the list's size
         * before and after a click to prove exactly one reply was sent.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            // The varargs array is kept as passed; replies with two values (k16) are read from
            // here rather than through last().
            calls.add(args);
        }

        Object last() {
            // Fails the test instead of throwing an index error when the bridge never called back.
            assertFalse("JS got no answer", calls.isEmpty());
            // Only the first argument of the most recent call is returned.
            return calls.get(calls.size() - 1)[0];
        }
    }

    private RNtoAndroid bridge() {
        // Looks the module up on whatever React context the app's host currently has, so a test
        // calls shell() or starts an RN Activity before the first bridge() call.
        return ((ReactApplication) app()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RNtoAndroid.class);
    }

    /** The RN shell as LoadRNActivity opens it. */
    private ActivityController<LoadRN_Show_Activity> shell() {
        // setup() takes the Activity through create, start, postCreate, resume and visible in one
        // go; the two extras are the ones LoadRNActivity hands over.
        ActivityController<LoadRN_Show_Activity> c = Robolectric.buildActivity(LoadRN_Show_Activity.class,
                new Intent(app(), LoadRN_Show_Activity.class).putExtra("AutoLogin", "false").putExtra("StarAdHtmlUrl", "")).setup();
        // Lets work the shell posted to the main looper while coming up run before the test goes
        // on.
        advance(0);
        return c;
    }

    /** JS posts a notification with params; the receivers run when the main looper does. */
    private void jsPosts(String action, ReadableNativeMap info) {
        bridge().postNotificationWithParams(action, info);
        // Without this the broadcast receivers registered by the screens would not have run when
        // the next assertion checks for their effects.
        advance(0);
    }

    /** The next Activity start of this class or action among those made so far (permission requests are skipped), or null. */
    private Intent started(String classOrAction) {
        // Reads started intents one at a time from the base class's queue until one matches; a
        // match on the action or on the component's class name ends the search.
        for (Intent i; (i = nextStarted()) != null; )
            if (classOrAction.equals(i.getAction()) || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) return i;
        return null;
    }

    private void assertDials(String phone) {
        Intent call = started(Intent.ACTION_CALL);
        assertNotNull("no call", call);
        // The intent's data must be exactly the tel URI of the number, e.g. "tel:400-0000000".
        assertEquals("tel:" + phone, call.getDataString());
    }

    private List<Object[]> emitted() {
        // Each entry is the argument list of one event the app sent to JS: element 0 is the event
        // name and element 1 its params map (see k9 and k17).
        return MyApp.getInstance().reactContext.emitted();
    }

    /** Seed account logged in natively, with its store kept as JS keeps it (refreshStoreInfo). */
    private void jsSession() {
        login();
        // The store list is fetched with the token the native log-in left in MyApp, and its first
        // entry is handed over as a JSON string, the form JS sends.
        bridge().refreshStoreInfo(post("/store/storeInfoList.do", MyApp.getInstance().token).getAsJsonArray("obj").get(0).toString());
    }

    // ---------------------------------------------------------------- K1–K8

    /** K3, K4 through the main shell (K1, K2, K5–K8: the receivers' own tests in HomeJobsTest, PlatformJobsTest, PersonalJobsTest, ProductJobsTest). */
    @Test
    public void k3_k4_shellOpensAnOrdersDetailAndOrderManagement() {
        shell();
        jsSession();
        JsonObject order = null;
        // The loop does not break, so when several orders have status "0" the last one in the
        // backend's list is used.
        for (JsonElement e : state().orders(PHONE))
            if ("0".equals(e.getAsJsonObject().get("status").getAsString())) order = e.getAsJsonObject();
        String id = order.get("retailOrderId").getAsString();

        // The page name and order id travel as a JS map; the receiver is expected to open
        // ShowSpecificActivity with the page passed on as an extra.
        jsPosts("PersonCenter_jumpToPage", js("page", "orderManageDetail", "retailOrderId", id));
        Intent i = waitForStart(ShowSpecificActivity.class);
        assertEquals("orderManageDetail", i.getStringExtra("page"));
        ShowSpecificActivity d = start(ShowSpecificActivity.class, i);
        // Timers run first so the detail screen can send its request, then settle lets the request
        // be answered, and the text is polled until the order code appears.
        advance(300);
        String code = order.get("orderCode").getAsString();
        settle();
        waitFor("order detail", () -> text(d).contains(code));
        // The order picked has status "0", which the detail screen is expected to show as 新订单.
        assertTrue(text(d).contains("新订单"));

        jsPosts("PersonCenter_jumpToPage", js("page", "orderManage"));
        // follow() is the base class's way to open the Activity the last jsPosts asked for.
        OrderFormActivity o = follow(OrderFormActivity.class);
        settle();
        waitFor("order tabs", () -> text(o).contains("新订单"));
    }

    // ---------------------------------------------------------------- K9

    @Test
    public void k9_shellPicturePickedCroppedAndSentToJs() throws Exception {
        LoadRN_Show_Activity a = shell().get();
        // The picker route asks for storage permission with request code 2; the camera route below
        // uses code 1.
        bridge().openCameraOrPicker("AllProductManage_openPicker", js("productId", "3005"));
        advance(0);
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        // The shadow application grants the permission before the result arrives, so any check the
        // app makes again on receiving the result also passes.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 120x120 blue PNG written to the cache directory plays the gallery image the user
        // picks.
        File src = new File(app().getCacheDir(), "gallery.png");
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(src)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        // The picked file comes back as a file URI in the result's data, as a gallery app returns
        // it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));

        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageCropperActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(src.getPath(), crop.getStringExtra("sourcePath"));
        String saved = crop.getStringExtra("savePath");
        // The crop target sits under the product file folder and starts with the product id sent
        // by JS, 3005.
        assertTrue(saved, saved.contains("/daltalia/productfile/3005_"));
        ImageCropperActivity c = start(ImageCropperActivity.class, crop);
        c.findViewById(R.id.btn_sure).performClick();
        waitFor("cropped", c::isFinishing);
        // The cropper's own result code is fed back to the shell, the way Android would deliver it
        // after the cropper finishes.
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), null);
        // The wait toast shows while the cropped picture is handled.
        assertEquals("请稍候", latestToast());
        int before = emitted().size();
        // After one simulated second exactly one new event must have been emitted; counting from
        // before keeps earlier events out of the check.
        advance(1000);
        assertEquals(before + 1, emitted().size());
        assertEquals("UpdateProductImage", emitted().get(before)[0]);
        assertEquals(saved, ((WritableNativeMap) emitted().get(before)[1]).toHashMap().get("path"));
        // Proves the saved path holds a readable image, not only that the path was sent to JS.
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved));

        // the camera refused: nothing is taken, the user is told where to allow it
        bridge().openCameraOrPicker("AllProductManage_openCamera", js("productId", "3005"));
        advance(0);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        // Storage is granted but the camera denied; one denied permission is enough for the app to
        // refuse and show where to allow both.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("请在应用管理中打开“相机”和“手机存储”访问权限！", latestToast());
        // No capture intent may have been started after the refusal.
        assertNull(started("android.media.action.IMAGE_CAPTURE"));
    }

    // ---------------------------------------------------------------- K10

    @Test
    public void k10_callsAskedByJsAreDialled() {
        ActivityController<LoadRN_Show_Activity> c = shell();
        LoadRN_Show_Activity a = c.get();
        // A direct call request from JS is dialled at once, with no dialog and no permission
        // request in between.
        bridge().androidCallPhone("13812345678");
        assertDials("13812345678");

        jsPosts("PersonCenter_callCustomerService", js("phone", "400-0000000"));
        // The customer-service route first shows a dialog holding the number, and only its
        // continue button goes on.
        assertTrue(dialogText().contains("400-0000000"));
        clickInDialog(R.id.continues);
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        // With CALL_PHONE not yet held, continuing asks for it with request code 3 and dials
        // nothing.
        assertNull(started(Intent.ACTION_CALL));
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(3, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertDials("400-0000000");
        // The second number proves the dialled number comes from each new post and is not reused
        // from the first.
        jsPosts("PersonCenter_callCustomerService", js("phone", "400-1234567"));   // the number JS sends is dialled
        clickInDialog(R.id.continues);
        assertDials("400-1234567");
        // The shell is destroyed so the next posts are handled by the RN home page alone.
        c.pause().stop().destroy();

        start(HomeWithRNActivity.class);   // the RN home page, the permission now held: the call follows the dialog
        jsPosts("PersonCenter_callCustomerService", js("phone", "400-0000000"));
        clickInDialog(R.id.continues);
        assertDials("400-0000000");
        jsPosts("PersonCenter_callCustomerService", js("phone", "400-1234567"));
        clickInDialog(R.id.continues);
        assertDials("400-1234567");
    }

    // ---------------------------------------------------------------- K11

    @Test
    public void k11_apkLinkOpenedInJsIsDownloadedAndInstalled() throws Exception {
        login();
        start(HomeWithRNActivity.class);
        int broadcasts = shadowOf(app()).getBroadcastIntents().size();
        bridge().openUrl("http://www.example.com/help.html");
        // An ordinary web link must not broadcast anything, so the broadcast count stays as it
        // was.
        assertEquals(broadcasts, shadowOf(app()).getBroadcastIntents().size());

        state().offerApk(26, "3.5.0", false);
        bridge().openUrl(backend.baseUrl() + "/download/daltalia-3.5.0.apk");
        Intent[] install = new Intent[1];
        settle();
        // The started intent is stored in a one-element array because the lambda can only capture
        // effectively final locals.
        waitFor("installer", () -> (install[0] = started(Intent.ACTION_VIEW)) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file handed to the installer must hold the same bytes the backend served for that
        // APK name.
        assertArrayEquals(state().file("daltalia-3.5.0.apk"), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    // ---------------------------------------------------------------- K12

    @Test
    public void k12_logOutAndPhoneChangeFromJsLeadToTheNativeLogIn() {
        LoadRN_Show_Activity a = shell().get();
        jsSession();
        // Saved credentials and auto log-in are put in place so the log-off can be seen clearing
        // auto log-in and refilling the log-in form.
        ConfigUtils.putString(app(), "phone", PHONE);
        ConfigUtils.putString(app(), "password", "123456");
        ConfigUtils.putBoolean(app(), "isAutoLogin", true);
        jsPosts("PersonCenter_requestLogOff", js());
        Intent main = waitForStart(MainActivity.class);
        // The log-in screen is asked to close the other Activities of the task.
        assertTrue(main.getBooleanExtra("isFinishOtherActivity", false));
        assertNull(MyApp.getInstance().token);
        assertNull(MyApp.getInstance().storeInfo);
        assertFalse(ConfigUtils.getBoolean(app(), "isAutoLogin", true));
        // Logging off also stops push delivery for the device.
        assertTrue(JPushInterface.isPushStopped(app()));
        assertTrue(a.isFinishing());
        MainActivity login = start(MainActivity.class, main);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.user_login_user_phone_et)).getText().toString());
        // The saved plain password is refilled into the form.
        assertEquals("123456", ((EditText) login.findViewById(R.id.user_login_user_passwd_et)).getText().toString());

        ConfigUtils.putBoolean(app(), "isAutoLogin", true);
        // The flag is set first so the test can see popToLoginAndCancelAutoLogin clear it.
        HomeActivity.isRuning = true;
        LoadRN_Show_Activity b = shell().get();
        bridge().popToLoginAndCancelAutoLogin();
        assertTrue(waitForStart(MainActivity.class).getBooleanExtra("isFinishOtherActivity", false));
        assertFalse(ConfigUtils.getBoolean(app(), "isAutoLogin", true));
        assertFalse(HomeActivity.isRuning);
        assertTrue(b.isFinishing());

        shell();
        bridge().RNToPopLogin();
        assertTrue(waitForStart(MainActivity.class).getBooleanExtra("isFinishOtherActivity", false));
        // A phone change from JS starts the log-in screen again with the new number and an empty
        // password field.
        bridge().updatePhoneSuccess("13912345678");
        MainActivity again = start(MainActivity.class, waitForStart(MainActivity.class));
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.user_login_user_phone_et)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.user_login_user_passwd_et)).getText().toString());
    }

    @Test
    public void k12_onlySessionCodesFromJsEndTheSession() {
        shell();
        // Each of these four codes must toast the server's message, switch auto log-in off and
        // send the user to the log-in screen.
        for (String code : new String[]{"ILLEGAL_ACCESS", "INVILID_TOKEN", "NO_LOGIN", "USER_LOCKED"}) {
            ConfigUtils.putBoolean(app(), "isAutoLogin", true);
            bridge().checkServerResponseCode(code, "登录失效 " + code);
            assertEquals("登录失效 " + code, latestToast());
            assertFalse(ConfigUtils.getBoolean(app(), "isAutoLogin", true));
            assertTrue(waitForStart(MainActivity.class).getBooleanExtra("isFinishOtherActivity", false));
        }
        ConfigUtils.putBoolean(app(), "isAutoLogin", true);
        // Any other code, including an empty string and null, must leave auto log-in on, start no
        // log-in screen and show no toast with the message.
        for (String code : new String[]{"SHOW_TOAST", "", null}) bridge().checkServerResponseCode(code, "库存不足");
        assertTrue(ConfigUtils.getBoolean(app(), "isAutoLogin", false));
        assertNull(started(MainActivity.class.getName()));
        assertNotEquals("库存不足", latestToast());
    }

    // ---------------------------------------------------------------- K13

    @Test
    public void k13_jsSendsAStoreWithoutDataToCompleteIt() {
        shell();
        // a user with no store yet logs in through JS
        String phone = "13900000001", hash = MD5.superEncryption("abcdef");
        // A new user is registered through the backend with the verification code it last issued
        // for that phone, then logged in; the account has no store yet.
        post("/user/createCode.do", null, "username", phone, "type", "1", "codeType", "1");
        post("/user/add.do", null, "username", phone, "validateCode", state().lastCode(phone, "1"), "password", hash, "deviceNumber", "x", "deviceType", "0");
        // The log-in answer's obj is handed to the bridge as the JSON string JS holds.
        bridge().userInfo(post("/user/login.do", null, "username", phone, "password", hash, "deviceNumber", "x", "deviceType", "0",
                "currentVersion", "3.4.0").getAsJsonObject("obj").toString());
        bridge().NoFinishStoreMsg();
        CompleteDataActivity c = follow(CompleteDataActivity.class);
        assertTrue(text(c).contains("完善资料"));
        ((EditText) c.findViewById(R.id.user_pi_shop_name_et)).setText("新鲜果蔬店");
        ((EditText) c.findViewById(R.id.user_pi_principal_et)).setText("王五");
        ((EditText) c.findViewById(R.id.user_pi_accountno_et)).setText("6222000011112222");
        // Submitting the form must create the store on the backend under the name typed in.
        c.findViewById(R.id.user_pi_commit_btv).performClick();
        settle();
        assertEquals("新鲜果蔬店", state().store(phone).get("name").getAsString());

        bridge().showCompleteInfoDialog("请先完善店铺资料");
        // The dialog request is not shown directly; it goes out as a broadcast, and the last one
        // sent carries the action name and the message.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.daltalia.CompleteData_showCompleteDialog", last.getAction());
        assertEquals("showCompleteDialog", last.getStringExtra("action"));
        assertEquals("请先完善店铺资料", last.getStringExtra("msg"));
    }

    // ---------------------------------------------------------------- K14

    @Test
    public void k14_nativeToastAndDialogsAnswerJs() {
        ActivityController<LoadRN_Show_Activity> c = shell();
        bridge().RNToToast("保存成功");
        assertEquals("保存成功", latestToast());

        Answer answer = new Answer();
        bridge().showAlertDialog("确定删除该商品？", "删除", "取消", answer);
        // The dialog text runs message, cancel label, then sure label, one per line.
        assertTrue(dialogText(), dialogText().contains("确定删除该商品？\n取消\n删除"));
        clickInDialog(R.id.give_up);
        // Cancel answers JS with false and closes the dialog.
        assertEquals(false, answer.last());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        bridge().showAlertDialog("商品已下架", "知道了", null, answer);
        // With a null cancel label the cancel button is hidden, leaving a one-button dialog.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.give_up).getVisibility());
        clickInDialog(R.id.continues);
        assertEquals(true, answer.last());

        bridge().showAlertDialogWithRedSureBtn("删除商品", "删除后不可恢复", "删除", "再想想", answer);
        assertTrue(dialogText(), dialogText().startsWith("删除商品\n删除后不可恢复"));
        TextView sure = ShadowDialog.getLatestDialog().findViewById(R.id.continues);
        // The sure button of this variant is drawn in the app's red colour.
        assertEquals(app().getResources().getColor(R.color.red), sure.getCurrentTextColor());
        clickInDialog(R.id.continues);
        assertEquals(true, answer.last());

        // The Java literal holds a backslash followed by n, the form JS sends; the dialog must
        // turn it into a real line break.
        bridge().getUserPerfectInfoFinishDialogToLogin("资料已提交\\n客服电话：400-0000000", answer);
        assertTrue(dialogText(), dialogText().startsWith("提交成功\n资料已提交\n客服电话：400-0000000"));
        CharSequence content = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText();
        ForegroundColorSpan[] spans = ((Spanned) content).getSpans(0, content.length(), ForegroundColorSpan.class);
        // The first coloured span must cover exactly the service number inside the content.
        assertEquals("400-0000000", content.subSequence(((Spanned) content).getSpanStart(spans[0]), ((Spanned) content).getSpanEnd(spans[0])).toString());
        int calls = answer.calls.size();
        clickInDialog(R.id.affirm);
        // One tap on the affirm button must produce exactly one reply.
        assertEquals(calls + 1, answer.calls.size());
        assertEquals(true, answer.last());

        // no screen left to show it on: JS is answered "no"
        c.pause().stop().destroy();
        Answer none = new Answer();
        bridge().showAlertDialog("确定删除该商品？", "删除", "取消", none);
        // With the only Activity destroyed there is nothing to show the dialog on, and JS still
        // gets an answer: false.
        assertEquals(false, none.last());
    }

    // ---------------------------------------------------------------- K15

    /** Blocks System.exit while the app asks for it (Robolectric would let it end the test JVM). */
    private static class NoExit extends SecurityManager {
        /**
         * All other permission checks are allowed, so installing this manager changes nothing but
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) { }

        @Override
        public void checkPermission(Permission perm, Object context) { }

        @Override
        public void checkExit(int status) {
            // Turns System.exit into an exception the test can catch, with the status in the
            // message.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void k15_jsClosesPagesAndExitsTheApp() {
        LoadRN_Show_Activity a = shell().get();
        Activity page = start(PlatformServiceWithRNActivity.class);
        bridge().RNToPop();
        // RNToPop finishes the page on top and leaves the shell below it running.
        assertTrue(page.isFinishing());
        assertFalse(a.isFinishing());
        Activity push = start(HomeWithRNActivity.class);
        bridge().vctPopBack();
        assertTrue(push.isFinishing());

        // Both exit routes are checked the same way: false runs RNToExit, true RNToKillapp.
        for (boolean kill : new boolean[]{false, true}) {
            LoadRN_Show_Activity s = shell().get();
            MainActivity m = start(MainActivity.class);
            // Clearing earlier kills makes wasKilled below reflect this round only.
            ShadowProcess.clearKilledProcesses();
            System.setSecurityManager(new NoExit());
            try {
                if (kill) bridge().RNToKillapp(); else bridge().RNToExit();
                fail("the app did not exit");
            } catch (SecurityException e) {
                // Both routes must exit with status 0.
                assertEquals("exit 0", e.getMessage());
            } finally {
                // The manager is removed even when the assertion fails, so it never outlives the
                // round that installed it.
                System.setSecurityManager(null);
            }
            assertTrue(s.isFinishing());
            assertTrue(m.isFinishing());
            // Besides exiting, the app must finish every open Activity and kill its own process.
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    // ---------------------------------------------------------------- K16

    @Test
    public void k16_passwordHelpersGiveJsWhatTheServerTakes() {
        shell();
        // verifyLoginPwd compares against this saved plain password.
        ConfigUtils.putString(app(), "password", "123456");   // kept by the native log-in
        Answer ok = new Answer();
        bridge().verifyLoginPwd("123456", ok);
        assertEquals(true, ok.last());
        bridge().verifyLoginPwd("654321", ok);
        assertEquals(false, ok.last());
        ConfigUtils.putString(app(), "password", "");
        bridge().verifyLoginPwd("", ok);
        // An empty saved password never verifies, even against an empty input.
        assertEquals(false, ok.last());

        bridge().RNToDealPasswordAndDeviceNumber("123456", ok);
        Map<String, Object> dealt = ((WritableNativeMap) ok.last()).toHashMap();
        // The device number given to JS is the push alias of this install.
        assertEquals(JPushInterface.getAlias(app()), dealt.get("deviceNumber"));
        bridge().getMd5WithContentAndFrequency("123456", 30, ok);
        // The password given to JS equals the helper's hash of the same text with a frequency of
        // 30.
        assertEquals(dealt.get("password"), ok.last());
        JsonObject r = post("/user/login.do", null, "username", PHONE, "password", (String) dealt.get("password"),
                "deviceNumber", (String) dealt.get("deviceNumber"), "deviceType", "0", "currentVersion", "3.4.0");
        // The backend accepts the dealt password and device number as a real log-in and records
        // that device number.
        assertTrue(r.toString(), r.get("success").getAsBoolean());
        assertEquals(dealt.get("deviceNumber"), state().user(PHONE).get("deviceNumber").getAsString());

        bridge().getMd5WithDoubleContentAndFrequency("sign", "params", 2, ok);
        Object[] two = ok.calls.get(ok.calls.size() - 1);
        // With a frequency of 2 each content is hashed twice with MD5.getMessageDigest, and the
        // two results come back as two callback arguments.
        assertEquals(MD5.getMessageDigest(MD5.getMessageDigest("sign")), two[0]);
        assertEquals(MD5.getMessageDigest(MD5.getMessageDigest("params")), two[1]);
    }

    // ---------------------------------------------------------------- K17

    @Test
    public void k17_stateKeptByJsIsSeenByTheScreensOpenedNext() {
        shell();
        JsonObject r = post("/user/login.do", null, "username", PHONE, "password", MD5.superEncryption("123456"),
                "deviceNumber", "x", "deviceType", "0", "currentVersion", "3.4.0");
        JsonObject user = r.getAsJsonObject("obj");
        bridge().userInfo(user.toString());
        String token = user.get("token").getAsString();
        // userInfo keeps the token in MyApp and the phone in preferences, where native screens
        // read them.
        assertEquals(token, MyApp.getInstance().token);
        assertEquals(PHONE, ConfigUtils.getString(app(), "phone", null));
        JsonArray stores = post("/store/storeInfoList.do", token).getAsJsonArray("obj");
        bridge().refreshStoreInfo(stores.get(0).toString());
        String storeId = stores.get(0).getAsJsonObject().get("supplyStoreId").getAsString();
        assertEquals(storeId, MyApp.getInstance().storeInfo.supplyStoreId);

        // the user as JS's log-in kept it, not yet authenticated; the plain password as the native log-in keeps it
        MyApp.getInstance().userInfo.authStatus = "0";
        ConfigUtils.putString(app(), "password", "123456");
        bridge().updateContactPhoneSuccess("13911112222");
        bridge().updateAuthStatusSuccess();
        bridge().refreshBalance(88.5f);
        // The values JS keeps must reach the launch options of the next RN screen: token, password
        // and a userInfo bundle.
        Bundle options = launchOptions(start(PlatformServiceWithRNActivity.class));
        assertEquals(token, options.getString("token"));
        assertEquals("123456", options.getString("password"));
        Bundle store = options.getBundle("userInfo");
        assertEquals(storeId, store.getString("supplyStoreId"));
        assertEquals("13911112222", store.getString("phone"));
        assertEquals("1", store.getString("authStatus"));
        // The float balance 88.5 arrives as the string "88.5".
        assertEquals("88.5", store.getString("balance"));

        // a paid recharge tells JS to fetch the balance again
        RechargeActivity pay = start(RechargeActivity.class);
        settle();
        // Polled until the pay-channel rows exist, so the recharge screen is fully set up before
        // the payment broadcast.
        waitFor("pay channels", () -> pay.findViewById(R.id.rl_wxpayway) != null);
        int before = emitted().size();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(RechargeFragment.WXPAY_SUCCESS_ACTION));
        advance(0);
        // A WeChat payment success broadcast must make the app emit the balance refresh event to
        // JS first.
        assertEquals("PlatformService_refreshBalance", emitted().get(before)[0]);
    }

    // ---------------------------------------------------------------- K18

    @Test
    public void k18_versionsAndUnreadCountForJs() throws Exception {
        shell();
        Answer answer = new Answer();
        bridge().getCurrentAppVersion(answer);
        assertEquals("3.4.0", answer.last());
        bridge().getCurrentHotVersion(answer);
        // The hot version reads 1.0.1 before any hotfix version file is written.
        assertEquals("1.0.1", answer.last());
        // The hotfix version file is written in GBK, and the next query must return its content.
        Files.write(new File(MyApp.JS_BUNDLE_REACT_UPDATE_PATH_hotfix_version).toPath(), "1.0.2".getBytes(Charset.forName("GBK")));
        bridge().getCurrentHotVersion(answer);
        assertEquals("1.0.2", answer.last());

        bridge().selectNotReadMessageCount(answer);
        assertEquals(0, answer.last());
        for (int i = 0; i < 2; i++) {
            Bundle push = new Bundle();
            push.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, "订单消息");
            push.putString(JPushInterface.EXTRA_ALERT, "你有新的订单");
            // Each push goes through JPushInterface.deliver, which must accept it; the unread
            // count rises from 0 to 2.
            assertTrue(JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, push));
            advance(0);
        }
        bridge().selectNotReadMessageCount(answer);
        assertEquals(2, answer.last());
    }
}
