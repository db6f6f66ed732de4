/*
 * Robolectric tests that drive the account screens through their views and check the results
 * against backend state reached through AppTestBase's state() and post(). Each test fills fields
 * with type and presses views with click. It then waits with settle, waitToast or waitForStart and
 * checks toasts, dialogs, started activities, MyApp's token and userInfo, the saved preferences
 * and the backend's user and store records. registerAtBackend and loggedIn build a session without
 * using the log-in form, so a test can start on a later screen. Passwords are compared at the
 * backend only in the form that hash produces.
 */
package com.daltalia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cynovio.encryption.MD5;
import com.cynovio.utils.ConfigUtils;
import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.utils.AppErrorCodeUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** Account jobs B1–B10: log in, register, reset and change password, store data, phone, log out, error codes. */
public class AccountJobsTest extends AppTestBase {
    /**
     * A second phone. b2 asserts that the backend has no user for it after a refused registration,
     * so each test starts with it unregistered. Tests either register it or move PHONE's account
     * onto it.
     */
    private static final String NEW_PHONE = "13912345678";

    /**
     * Casts the shown view to EditText, so an id of another widget type throws. Typing "" empties
     * a field, which the tests use to reach each empty-field check.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) shownView(a, id)).setText(s);
    }

    private void click(Activity a, int id) {
        shownView(a, id).performClick();
        // Moves the test clock 500 ms on after every press, so work the click posts with a delay
        // can run before the test asserts.
        advance(500);
    }

    private String pref(String key) {
        // The default is null, so a key never written reads as null while a cleared one reads as
        // "". b1 tells these apart before log-in, and b3 and b6 tell them apart after a reset.
        return ConfigUtils.getString(app(), key, null);
    }

    private static String hash(String pwd) {
        // Must use the same call and the same count 30 as the app. Otherwise the stored-password
        // assertions in b2, b3, b5 and elsewhere compare different hashes.
        return MD5.get32Md5WithContentAndFrequency(pwd, 30);
    }

    /** Waits for the app's answer, which it toasts. */
    private void waitToast(String text) {
        // These answers come from a request, so the looper must settle before latestToast holds
        // the reply.
        settle();
        assertEquals(text, latestToast());
    }

    /** Creates an account at the backend as another phone would (code type 1, add.do) and keeps its session in MyApp. */
    private void registerAtBackend(String phone, String pwd) {
        // The code request has to come first. lastCode(phone, "1") then reads the code it created,
        // under the same codeType "1" that the register screen's code uses in b2.
        post("/user/createCode.do", null, "username", phone, "type", "1", "codeType", "1");
        // The password is sent already hashed, the same way b2 shows the register screen storing
        // it.
        JsonObject r = post("/user/add.do", null, "username", phone, "validateCode", state().lastCode(phone, "1"),
                "password", hash(pwd), "deviceNumber", "x", "deviceType", "0");
        // Puts the new session straight into MyApp, so screens started next act for this account.
        // b1 and b9 rely on this, and b1 clears the token again to force a form log-in.
        MyApp.getInstance().token = r.getAsJsonObject("obj").get("token").getAsString();
        MyApp.getInstance().userInfo = new com.google.gson.Gson().fromJson(r.get("obj"), com.daltalia.model.UserInfo.class);
    }

    /** The seed account logged in, with the plain password saved as UserUtils.login saves it. */
    private void loggedIn() {
        login();
        // Saves the phone and the plain password as preferences. b1 shows a successful form log-in
        // saving these values, and b5 and b6 check how they change.
        ConfigUtils.putString(app(), "phone", PHONE);
        ConfigUtils.putString(app(), "password", "123456");
    }

    private MainActivity logInScreen(String phone, String pwd) {
        MainActivity a = start(MainActivity.class);
        type(a, R.id.user_login_user_phone_et, phone);
        type(a, R.id.user_login_user_passwd_et, pwd);
        return a;
    }

    // ---------------------------------------------------------------- B1

    @Test
    public void b1_logInOpensTheRnShellWithTheSession() {
        MainActivity a = logInScreen(PHONE, "123456");
        click(a, R.id.user_login_tv);
        // waitForStart returns the Intent that opened the shell, so its extras can be checked.
        Intent shell = waitForStart(LoadRN_Show_Activity.class);
        assertEquals("true", shell.getStringExtra("AutoLogin"));
        assertTrue(a.isFinishing());
        assertEquals("登录成功", latestToast());
        // The token is checked against the backend's sessions, not just for being non-null.
        assertTrue(state().isLoggedIn(MyApp.getInstance().token));
        assertEquals(PHONE, MyApp.getInstance().userInfo.username);
        // These three saved values are what make the next MainActivity log in without input.
        assertEquals(PHONE, pref("phone"));
        assertEquals("123456", pref("password"));
        assertTrue(ConfigUtils.getBoolean(app(), "isAutoLogin", false));

        // No fields are typed here; the shell starting proves the saved phone and password were
        // used.
        start(MainActivity.class);   // next time the saved account logs in by itself
        waitForStart(LoadRN_Show_Activity.class);
    }

    @Test
    public void b1_logInRefusesBadInputAndStopsAtStoreStates() {
        // The empty-phone check runs before any request, so its toast is read without settling.
        MainActivity a = logInScreen("", "123456");
        click(a, R.id.user_login_tv);
        assertEquals("请输入手机号", latestToast());
        type(a, R.id.user_login_user_phone_et, PHONE);
        type(a, R.id.user_login_user_passwd_et, "");
        click(a, R.id.user_login_tv);
        assertEquals("请输入密码", latestToast());
        type(a, R.id.user_login_user_passwd_et, "654321");
        click(a, R.id.user_login_tv);
        // A wrong password has to be refused by the backend, so the test waits for the toast.
        waitToast("账号或密码错误");
        // A seven-digit number still reaches the backend and gets the not-registered answer, so
        // the log-in form does not check the length here.
        type(a, R.id.user_login_user_phone_et, "1380000");
        click(a, R.id.user_login_tv);
        waitToast("该手机号尚未注册");
        // After refused log-ins there is no session and nothing is saved.
        assertNull(MyApp.getInstance().token);
        assertNull(pref("phone"));

        // Status "3" is the same value b4 shows a new store getting. Logging in with it shows the
        // backend's message in a dialog and does not start the shell.
        state().setStoreStatus(PHONE, "3");   // in review: the dialog with the backend's msg, no shell
        type(a, R.id.user_login_user_phone_et, PHONE);
        type(a, R.id.user_login_user_passwd_et, "123456");
        click(a, R.id.user_login_tv);
        settle();
        assertTrue(dialogText(), dialogText().contains("您的店铺资料正在审核中，请耐心等待"));
        assertNull(startedOf(LoadRN_Show_Activity.class));

        registerAtBackend(NEW_PHONE, "abcdef");   // no store yet: the complete-data dialog leads to CompleteDataActivity
        // registerAtBackend left a session in MyApp. Clearing the token makes the following log-in
        // come only from the form.
        MyApp.getInstance().token = null;
        type(a, R.id.user_login_user_phone_et, NEW_PHONE);
        type(a, R.id.user_login_user_passwd_et, "abcdef");
        click(a, R.id.user_login_tv);
        settle();
        assertTrue(dialogText(), dialogText().contains("您的资料未完善，现在去填写吗？"));
        assertNull(startedOf(LoadRN_Show_Activity.class));
        // The dialog's affirm button leads to the store-data screen instead of the shell.
        clickInDialog(R.id.affirm);
        waitForStart(CompleteDataActivity.class);
    }

    // ---------------------------------------------------------------- B2

    @Test
    public void b2_registerWithCodeOpensCompleteData() {
        MainActivity login = logInScreen(NEW_PHONE, "");
        // The register link is pressed while the typed phone is NEW_PHONE; follow then waits for
        // the activity it starts.
        click(login, R.id.user_login_register_tv);
        UserRegisterActivity a = follow(UserRegisterActivity.class);
        // The agreement opens inside the register activity, and popping the back stack returns to
        // the form.
        click(a, R.id.tv_userAgreement);   // the agreement page, then back
        assertTrue(text(a).contains("用户协议"));
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_content)).getLastLoadedUrl());
        a.getSupportFragmentManager().popBackStackImmediate();

        type(a, R.id.user_register_user_phone_et, NEW_PHONE);
        // The SMS code request goes to the backend, which keeps the code under type "1" for this
        // phone.
        click(a, R.id.user_register_verify_tv);
        waitToast("验证码已发送，请注意查收短信");
        String code = state().lastCode(NEW_PHONE, "1");
        type(a, R.id.user_register_user_verify_et, code);
        type(a, R.id.user_register_user_passwd_et, "abcdef");
        type(a, R.id.user_register_user_passwd_et_again, "abcdef");
        // Without this agreement toggle, b2's second test shows the register press stopping before
        // any field check.
        click(a, R.id.img_isAgreement);
        click(a, R.id.user_register_register_tv);
        waitForStart(CompleteDataActivity.class);
        assertEquals("注册成功，请完善店铺资料", latestToast());
        assertTrue(a.isFinishing());
        // The backend keeps the hash of the password, never the plain text.
        assertEquals(hash("abcdef"), state().user(NEW_PHONE).get("password").getAsString());
        assertTrue(state().isLoggedIn(MyApp.getInstance().token));
        assertEquals(NEW_PHONE, pref("phone"));
    }

    @Test
    public void b2_registerRefusesBadInputAndWrongCode() {
        UserRegisterActivity a = start(UserRegisterActivity.class);
        // A phone already registered is refused at the voice-code request itself.
        type(a, R.id.user_register_user_phone_et, PHONE);   // a registered phone gets no code
        click(a, R.id.user_register_sound_verify);
        waitToast("该手机号已注册");
        // The agreement check comes before every field check, so this press toasts about the
        // agreement even with all fields empty.
        click(a, R.id.user_register_register_tv);
        assertEquals("请先同意《示例商城用户协议》", latestToast());
        click(a, R.id.img_isAgreement);
        // Each row holds phone, code, password, repeat and the toast expected. The rows follow the
        // order of the checks, so each row fails only at its own field. For example, "1391234567"
        // has ten digits and gets the eleven-digit message. All these checks are local, so the
        // toasts are read at once.
        String[][] cases = {
                {"", "", "", "", "手机号不能为空"}, {"1391234567", "", "", "", "请输入正确的11位手机号"},
                {NEW_PHONE, "", "", "", "验证码不能为空"}, {NEW_PHONE, "12345", "", "", "请输入6位验证码"},
                {NEW_PHONE, "123456", "", "", "密码不能为空"}, {NEW_PHONE, "123456", "abc", "", "密码不能少于6位"},
                {NEW_PHONE, "123456", "abcdef", "", "请再次输入密码"}, {NEW_PHONE, "123456", "abcdef", "abcdeg", "两次输入密码不一致，请重新输入"}};
        for (String[] c : cases) {
            type(a, R.id.user_register_user_phone_et, c[0]);
            type(a, R.id.user_register_user_verify_et, c[1]);
            type(a, R.id.user_register_user_passwd_et, c[2]);
            type(a, R.id.user_register_user_passwd_et_again, c[3]);
            click(a, R.id.user_register_register_tv);
            assertEquals(c[4], latestToast());
        }
        click(a, R.id.user_register_sound_verify);   // voice code asked, a wrong one typed
        waitToast("语音验证码已发送，请注意接听来电");
        // Picks a code certain to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        String wrong = state().lastCode(NEW_PHONE, "1").equals("000000") ? "111111" : "000000";
        type(a, R.id.user_register_user_verify_et, wrong);
        // The loop ended with a mismatched repeat ("abcdeg"). Fixing it leaves the wrong code as
        // the only fault.
        type(a, R.id.user_register_user_passwd_et_again, "abcdef");
        click(a, R.id.user_register_register_tv);
        waitToast("验证码错误或已失效");
        // A refused code creates no user and opens nothing.
        assertNull(state().user(NEW_PHONE));
        assertNull(startedOf(CompleteDataActivity.class));
    }

    // ---------------------------------------------------------------- B3

    @Test
    public void b3_resetForgottenPasswordWithCode() {
        MainActivity login = logInScreen(PHONE, "");
        click(login, R.id.user_login_resetpwd_tv);
        UserResetPasswordActivity a = follow(UserResetPasswordActivity.class);
        // The reset screen starts with the phone that was typed on the log-in screen.
        assertEquals(PHONE, ((EditText) a.findViewById(R.id.user_reset_phone_et)).getText().toString());
        click(a, R.id.user_reset_send_verify_tv);
        waitToast("验证码已发送，请注意查收短信");
        // The reset code is kept under type "2", separate from the registration codes.
        type(a, R.id.user_reset_verify_et, state().lastCode(PHONE, "2"));
        type(a, R.id.user_reset_passwd_one_et, "newpass");
        type(a, R.id.user_reset_passwd_two_et, "newpass");
        click(a, R.id.user_reset_confirm_tv);
        settle();
        assertTrue(dialogText(), dialogText().contains("密码已修改成功，点击跳转到登录页面"));
        assertEquals(hash("newpass"), state().user(PHONE).get("password").getAsString());
        // The saved plain password is blanked after a reset, not removed, which is why "" is
        // expected rather than null.
        assertEquals("", pref("password"));
        clickInDialog(R.id.affirm);
        // The log-in screen is reopened with isFinishOtherActivity set, which b7 shows closing the
        // other activities.
        assertTrue(waitForStart(MainActivity.class).getBooleanExtra("isFinishOtherActivity", false));
        assertTrue(a.isFinishing());

        MainActivity again = logInScreen(PHONE, "newpass");   // and the new password logs in
        click(again, R.id.user_login_tv);
        waitForStart(LoadRN_Show_Activity.class);
    }

    @Test
    public void b3_resetRefusesWrongCodeAndMismatch() {
        // The phone is passed the way b3's first test shows the log-in screen passing it, as the
        // "phone" extra.
        UserResetPasswordActivity a = start(UserResetPasswordActivity.class, new Intent(app(), UserResetPasswordActivity.class).putExtra("phone", PHONE));
        click(a, R.id.user_reset_send_verify_tv);
        waitToast("验证码已发送，请注意查收短信");
        String code = state().lastCode(PHONE, "2");
        type(a, R.id.user_reset_verify_et, code);
        type(a, R.id.user_reset_passwd_one_et, "newpass");
        type(a, R.id.user_reset_passwd_two_et, "newpasx");
        click(a, R.id.user_reset_confirm_tv);
        // A mismatch is shown in the passwd_not_fit view rather than a toast, and no request is
        // made.
        assertEquals(View.VISIBLE, a.findViewById(R.id.passwd_not_fit).getVisibility());
        // The fields keep their values, so only the code and the repeat are changed to isolate a
        // wrong-code refusal.
        type(a, R.id.user_reset_verify_et, code.equals("000000") ? "111111" : "000000");
        type(a, R.id.user_reset_passwd_two_et, "newpass");
        click(a, R.id.user_reset_confirm_tv);
        waitToast("验证码错误或已失效");
        assertEquals(View.VISIBLE, a.findViewById(R.id.verification_code).getVisibility());
        // Both refusals leave the seed password unchanged.
        assertEquals(hash("123456"), state().user(PHONE).get("password").getAsString());
    }

    // ---------------------------------------------------------------- B4

    @Test
    public void b4_completeStoreData() {
        // The new account has a session but no store record yet.
        registerAtBackend(NEW_PHONE, "abcdef");
        CompleteDataActivity a = start(CompleteDataActivity.class);
        assertTrue(text(a).contains("完善资料"));
        // The checks run in order: shop name, then owner with at least two characters, then
        // account with at least six. "6222" has four characters and is refused.
        type(a, R.id.user_pi_shop_name_et, "");
        click(a, R.id.user_pi_commit_btv);
        assertEquals("请填写商铺名称", latestToast());
        type(a, R.id.user_pi_shop_name_et, "新鲜果蔬店");
        type(a, R.id.user_pi_principal_et, "王");
        click(a, R.id.user_pi_commit_btv);
        assertEquals("负责人至少输入两个字符", latestToast());
        type(a, R.id.user_pi_principal_et, "王五");
        type(a, R.id.user_pi_accountno_et, "6222");
        click(a, R.id.user_pi_commit_btv);
        assertEquals("收款帐号至少输入六个字符", latestToast());
        // Refused submissions create no store at the backend.
        assertNull(state().store(NEW_PHONE));

        type(a, R.id.user_pi_accountno_et, "6222000011112222");
        click(a, R.id.user_pi_commit_btv);
        settle();
        assertTrue(dialogText(), dialogText().contains("提交成功"));
        assertTrue(dialogText().contains("资料提交成功\r\n平台将在1-3个工作日内完成审核\r\n审核通过后即可开始营业"));
        JsonObject store = state().store(NEW_PHONE);
        assertEquals("新鲜果蔬店", store.get("name").getAsString());
        assertEquals("王五", store.get("owner").getAsString());
        assertEquals("6222000011112222", store.get("accountNo").getAsString());
        // A new store starts at status "3", the value that b1 shows producing the in-review dialog
        // at log-in.
        assertEquals("3", store.get("status").getAsString());
        // The backend's answer also replaces MyApp's storeInfo.
        assertEquals("新鲜果蔬店", MyApp.getInstance().storeInfo.name);
        clickInDialog(R.id.affirm);
        // Confirming the dialog returns to the log-in screen and closes this one.
        waitForStart(MainActivity.class);
        assertTrue(a.isFinishing());
    }

    // ---------------------------------------------------------------- settings, B5–B7

    private SettingActivity accountSecurity() {
        SettingActivity a = start(SettingActivity.class);
        // The settings screen loads the store first; the assertion stops a test early if that load
        // failed.
        settle();
        assertNotNull(MyApp.getInstance().storeInfo);
        // The account-security page shows the bound phone, which proves it opened for the seed
        // account.
        click(a, R.id.line_accountSecurity);
        assertTrue(text(a).contains(PHONE));
        return a;
    }

    @Test
    public void b5_changePasswordThenLogInWithTheNewOne() {
        loggedIn();
        // The old token is kept so the test can check that the backend ended that session.
        String token = MyApp.getInstance().token;
        SettingActivity a = accountSecurity();
        click(a, R.id.line_update_pwd);
        type(a, R.id.et_oldPwd, "123456");
        type(a, R.id.et_newPwd, "654321");
        type(a, R.id.et_surePwd, "654321");
        click(a, R.id.btn_save);
        settle();
        assertTrue(dialogText(), dialogText().contains("修改密码成功，自动为你跳转到登录界面"));
        assertEquals(hash("654321"), state().user(PHONE).get("password").getAsString());
        // Changing the password ends the current session at the backend.
        assertFalse(state().isLoggedIn(token));
        assertEquals(View.VISIBLE, a.findViewById(R.id.line_successContent).getVisibility());
        clickInDialog(R.id.affirm);
        Intent main = waitForStart(MainActivity.class);
        assertTrue(main.getBooleanExtra("isFinishOtherActivity", false));
        // Auto log-in is switched off. A default of true makes a missing key fail the assertion.
        assertFalse(ConfigUtils.getBoolean(app(), "isAutoLogin", true));

        // The Intent that opened the log-in screen is reused, so the screen starts just as the app
        // started it. Only the password is typed.
        MainActivity login = start(MainActivity.class, main);
        type(login, R.id.user_login_user_passwd_et, "654321");
        click(login, R.id.user_login_tv);
        waitForStart(LoadRN_Show_Activity.class);
        // After a form log-in the saved plain password is the new one.
        assertEquals("654321", pref("password"));
    }

    @Test
    public void b5_changePasswordRefusesBadInputAndOffersReset() {
        loggedIn();
        SettingActivity a = accountSecurity();
        click(a, R.id.line_update_pwd);
        // Each row holds old, new and repeat, and pairs by index with the message expected in
        // shown. For example, row 0's new "6543" has four characters and gets the too-short
        // message. Row 1 reuses the old password as the new one.
        String[][] cases = {{"123456", "6543", "6543"}, {"123456", "123456", "123456"}, {"", "654321", "654321"},
                {"111111", "654321", "654321"}, {"123456", "654321", ""}, {"123456", "654321", "654320"}};
        String[] shown = {"新密码不能少于6位数", "新密码不能和原密码一致", "请输入原密码", "原密码不正确", "请再次输入新密码", "两次输入的新密码不一致"};
        for (int i = 0; i < cases.length; i++) {
            type(a, R.id.et_oldPwd, cases[i][0]);
            type(a, R.id.et_newPwd, cases[i][1]);
            type(a, R.id.et_surePwd, cases[i][2]);
            click(a, R.id.btn_save);
            View tip = a.findViewById(R.id.passwd_not_fit);
            // Some refusals appear in the passwd_not_fit view and others as a toast. The view is
            // read whenever it is visible, and the latest toast otherwise.
            String seen = tip.getVisibility() == View.VISIBLE ? ((android.widget.TextView) tip).getText() + "" : latestToast();
            assertEquals(shown[i], seen);
        }
        // None of the refused changes reached the backend's password.
        assertEquals(hash("123456"), state().user(PHONE).get("password").getAsString());

        // The title button pushes the reset page, filled with the bound phone rather than a typed
        // one.
        click(a, R.id.title_right_btn);   // "forgot password" pushes the reset page with the bound phone
        assertTrue(text(a).contains("忘记密码"));
        assertEquals(PHONE, ((EditText) shownView(a, R.id.user_reset_phone_et)).getText().toString());
    }

    @Test
    public void b6_changeBoundPhone() {
        loggedIn();
        SettingActivity a = accountSecurity();
        click(a, R.id.line_update_phone);
        assertTrue(text(a).contains("当前绑定的手机号：" + PHONE));
        click(a, R.id.btn_needUpdatePhone);
        type(a, R.id.et_oldPwd, "111111");
        click(a, R.id.btn_submit);
        // A wrong current password is refused without waiting for a request.
        assertEquals("登录密码错误", latestToast());
        type(a, R.id.et_oldPwd, "123456");
        click(a, R.id.btn_submit);
        // The right password moves the flow to step three, where a new phone is entered.
        assertEquals(View.VISIBLE, a.findViewById(R.id.line_stepThree).getVisibility());
        type(a, R.id.et_phone, NEW_PHONE);
        click(a, R.id.btn_getSecurityCode);
        waitToast("验证码已发送，请注意查收短信");
        // Codes for a phone change are kept under type "3" for the new phone.
        String code = state().lastCode(NEW_PHONE, "3");
        type(a, R.id.et_securityCode, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.btn_submit3);
        waitToast("验证码错误或已失效");
        // A refused code leaves the account on the old phone.
        assertNotNull(state().user(PHONE));

        type(a, R.id.et_securityCode, code);
        click(a, R.id.btn_submit3);
        Intent main = waitForStart(MainActivity.class);
        assertTrue(main.getBooleanExtra("isFinishOtherActivity", false));
        assertEquals("手机号修改成功，请重新登录", latestToast());
        // The backend's user moves to the new phone, and the saved phone follows. The saved
        // password is blanked, so the next log-in needs typing.
        assertNull(state().user(PHONE));
        assertNotNull(state().user(NEW_PHONE));
        assertEquals(NEW_PHONE, pref("phone"));
        assertEquals("", pref("password"));
    }

    @Test
    public void b7_logOut() {
        loggedIn();
        String token = MyApp.getInstance().token;
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.btn_logoff);
        // Robolectric's shadow exposes the latest AlertDialog and its message. Pressing the
        // positive button confirms the log-out.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确认退出登录?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent main = waitForStart(MainActivity.class);
        assertTrue(main.getBooleanExtra("isFinishOtherActivity", false));
        assertEquals("退出登录成功", latestToast());
        // Log-out ends the session at the backend and clears MyApp's token and user, and JPush
        // reports push as stopped.
        assertFalse(state().isLoggedIn(token));
        assertNull(MyApp.getInstance().token);
        assertNull(MyApp.getInstance().userInfo);
        assertTrue(JPushInterface.isPushStopped(app()));
        assertTrue(a.isFinishing());

        // Another activity is open when the log-in screen starts with the same Intent. After 300
        // ms that activity is finishing while the log-in screen stays.
        SettingActivity other = start(SettingActivity.class);   // the log-in screen closes the others after 300 ms
        MainActivity login = start(MainActivity.class, main);
        advance(300);
        assertTrue(other.isFinishing());
        assertFalse(login.isFinishing());
        assertTrue(text(login).contains("供应商登录"));
    }

    // ---------------------------------------------------------------- B8

    @Test
    public void b8_realNamePage() {
        loggedIn();
        RealNameAuthenticationActivity a = start(RealNameAuthenticationActivity.class);
        // The page's text shows these two names, one per line.
        assertTrue(text(a).contains("ReactHome\nRealNameAuthenticationPage"));
    }

    // ---------------------------------------------------------------- B9, B10

    @Test
    public void b9_sessionAndStoreCodesFromTheBackend() {
        loggedIn();
        String token = MyApp.getInstance().token;
        // With no token the settings request is answered with NO_LOGIN, which shows the
        // expired-session dialog.
        MyApp.getInstance().token = null;   // NO_LOGIN
        start(SettingActivity.class);
        settle();
        assertTrue(dialogText(), dialogText().contains("您的登录已失效，请重新登录"));
        clickInDialog(R.id.affirm);
        assertTrue(waitForStart(MainActivity.class).getBooleanExtra("isFinishOtherActivity", false));

        // Ending the session at the backend and then restoring the token makes the next request
        // fail with INVILID_TOKEN. That code leads to the same dialog and the same log-in screen.
        post("/user/logout.do", token);   // INVILID_TOKEN: the session ended elsewhere
        MyApp.getInstance().token = token;
        start(SettingActivity.class);
        settle();
        assertTrue(dialogText(), dialogText().contains("您的登录已失效，请重新登录"));
        clickInDialog(R.id.affirm);
        assertTrue(waitForStart(MainActivity.class).getBooleanExtra("isFinishOtherActivity", false));

        // An account with a session but no store gets NOT_FOUND_ANY_STORE. Its dialog leads to the
        // store-data screen.
        registerAtBackend(NEW_PHONE, "abcdef");   // NOT_FOUND_ANY_STORE: no store yet
        start(SettingActivity.class);
        settle();
        assertTrue(dialogText(), dialogText().contains("您还未完善资料，请先完善资料"));
        clickInDialog(R.id.affirm);
        waitForStart(CompleteDataActivity.class);
    }

    @Test
    public void b9_otherCodes() {
        MainActivity a = start(MainActivity.class);
        // AppErrorCodeUtils.errorCode is called directly. ILLEGAL_ACCESS shows the expired-session
        // dialog, not the message passed with it.
        AppErrorCodeUtils.errorCode(a, "ILLEGAL_ACCESS", "无权访问该店铺");
        assertTrue(dialogText().contains("您的登录已失效，请重新登录"));
        // The dialog is dismissed so it is not still the latest one read later.
        ShadowDialog.getLatestDialog().dismiss();
        // These three codes only toast the message they are given.
        for (String code : new String[]{"STORE_AUDITING", "STORE_NOT_PASS", "SHOW_TOAST"}) {
            AppErrorCodeUtils.errorCode(a, code, "msg " + code);
            assertEquals("msg " + code, latestToast());
        }
        // SHOW_DIALOG puts the given message in a dialog.
        AppErrorCodeUtils.errorCode(a, "SHOW_DIALOG", "请联系客服");
        assertTrue(dialogText().contains("请联系客服"));
    }

    @Test
    public void b10_maintenanceScreen() {
        loggedIn();
        // With maintenance set, the settings screen's request leads to SystemUpdateActivity, which
        // shows the end time. Its exit button finishes it.
        state().setMaintenance("18:00");
        start(SettingActivity.class);
        SystemUpdateActivity a = follow(SystemUpdateActivity.class);
        assertTrue(text(a).contains("维护时间至18:00结束"));
        click(a, R.id.tv_eit);
        assertTrue(a.isFinishing());
    }
}
