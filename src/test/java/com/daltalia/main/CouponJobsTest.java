/*
 * Robolectric tests of the coupon screens, which are fragments inside ShowSpecificActivity opened
 * with page "conpon". Each test starts with openCoupons, which logs in, opens the overview and
 * waits for its counts. The test then moves between fragments by pressing views, and top polls the
 * fragment manager for the shown fragment of a class. Screen values are compared with the
 * backend's store and coupon records through state(). The seed data gives three coupons worth 60
 * in total and a quota of 380 left. Unlike the account tests, click here only idles the main
 * looper and does not move the clock.
 */
package com.daltalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.db.DataBaseTool;
import com.daltalia.fragment.setting.coupons.CouponsDetailsFragment;
import com.daltalia.fragment.setting.coupons.CouponsManageFragment;
import com.daltalia.fragment.setting.coupons.CouponsRecordFragment;
import com.daltalia.fragment.setting.coupons.CouponsRulesFragment;
import com.daltalia.fragment.setting.coupons.FirstOfferFragment;
import com.daltalia.fragment.setting.coupons.GivingCouponsFragment;
import com.daltalia.fragment.setting.coupons.GivingPeopleFragment;
import com.daltalia.fragment.setting.coupons.SearchCouponFragment;
import com.daltalia.fragment.setting.coupons.SuccessFragment;
import com.daltalia.utils.CouponConfigUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons (jobs I1–I6): the screens of ShowSpecificActivity's page "conpon" against the backend stand-in. */
public class CouponJobsTest extends AppTestBase {

    /**
     * Set by openCoupons. top and searchHistoryKeptAndCleared read it, so every test must call
     * openCoupons first.
     */
    private ShowSpecificActivity act;

    // ------------------------------------------------------------------ jobs

    /** I1: the overview shows the backend's counts by state and a pull refreshes them. */
    @Test
    public void overviewShowsCountsAndPullRefreshes() {
        CouponsManageFragment f = openCoupons();
        // Seed data: three coupons worth 60, one in each state, worth 10 unused, 20 used and 30
        // expired.
        assertEquals("3", text(f, R.id.tv_amount));
        assertEquals("60", text(f, R.id.tv_money));
        assertEquals("1|10|1|20|1|30", text(f, R.id.unused_number) + "|" + text(f, R.id.unused_money) + "|"
                + text(f, R.id.alreadyuse_number) + "|" + text(f, R.id.alreadyuse_money) + "|"
                + text(f, R.id.expired_number) + "|" + text(f, R.id.expired_money));
        // another device gives a coupon; a pull on the overview shows it
        post("/preferential/presentPreferential.do", MyApp.getInstance().token, "retailUserId", "502", "supplyStoreId", "1001",
                "type", "2", "money", "5", "effectTime", LocalDate.now().toString(), "dueTime", LocalDate.now().plusDays(3).toString());
        ((BGARefreshLayout) f.getView().findViewById(R.id.refreshLayout)).beginRefreshing();
        settle();
        // waitFor polls the condition until the refreshed answer is shown.
        waitFor("refreshed counts", () -> "4".equals(text(f, R.id.tv_amount)));
        assertEquals("65", text(f, R.id.tv_money));
        assertEquals("2|15", text(f, R.id.unused_number) + "|" + text(f, R.id.unused_money));
    }

    /** I2: the records with the drawer's filters and the search, and a record's detail. */
    @Test
    public void recordsFilterAndShowDetail() {
        CouponsManageFragment m = openCoupons();
        click(m, R.id.all_coupons);
        CouponsRecordFragment r = top(CouponsRecordFragment.class);
        settle();
        waitFor("all records", () -> rows(r) == 3);
        // The summary matches the overview's totals: three records and 60.
        assertEquals("共3张，总金额￥60.0", text(r, R.id.tv_summoney));
        // drawer: only threshold coupons given as "first order"
        click(r, R.id.title_right_btn);
        assertEquals("首单优惠", text(r, R.id.tv_purpose_first));
        assertEquals(View.VISIBLE, r.getView().findViewById(R.id.tv_purpose_first).getVisibility());
        // Both a type and a purpose are chosen, and only the expired first-order coupon matches
        // both.
        click(r, R.id.tv_type_enough);
        click(r, R.id.tv_purpose_first);
        click(r, R.id.tv_complete);
        settle();
        waitFor("filtered records", () -> rows(r) == 1);
        assertTrue(row(r, 0).contains("首单优惠") && row(r, 0).contains("王姐蔬菜") && row(r, 0).contains("已过期"));
        // given in the last ten days
        click(r, R.id.title_right_btn);
        // Reset clears the previous filters, so the date range alone decides the result.
        click(r, R.id.tv_reset);
        click(r, R.id.tv_givetime_start);
        pickDate(LocalDate.now().minusDays(10));
        click(r, R.id.tv_givetime_end);
        pickDate(LocalDate.now());
        click(r, R.id.tv_complete);
        settle();
        waitFor("records of ten days", () -> rows(r) == 1 && row(r, 0).contains("满100减10"));
        // a start after the end is refused without a request
        click(r, R.id.title_right_btn);
        click(r, R.id.tv_givetime_start);
        pickDate(LocalDate.now().minusDays(1));
        click(r, R.id.tv_givetime_end);
        pickDate(LocalDate.now().minusDays(3));
        // Toasts are cleared so the assertion sees this refusal only. The start is one day ago and
        // the end three days ago, so it is refused locally and the list keeps the previous result.
        ShadowToast.reset();
        click(r, R.id.tv_complete);
        assertEquals("请输入正确的赠送的时间段", latestToast());
        assertTrue(row(r, 0).contains("满100减10"));
        click(r, R.id.title_right_btn);
        click(r, R.id.tv_reset);
        click(r, R.id.tv_complete);
        settle();
        waitFor("unfiltered records", () -> rows(r) == 3);
        // search by store name
        EditText search = (EditText) r.getView().findViewById(R.id.ed_search);
        search.setText("李家");
        // The search runs from the keyboard's search action, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        waitFor("search result", () -> rows(r) == 1 && row(r, 0).contains("李家超市"));
        // the detail of the used coupon
        ListView list = (ListView) r.getView().findViewById(R.id.listView);
        // The row view is built from the adapter and passed to performItemClick, as a tap on that
        // row would be.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CouponsDetailsFragment d = top(CouponsDetailsFragment.class);
        // The detail fields are joined with "|" so one assertion shows every mismatch at once.
        assertEquals("已使用|代金券|物流补偿券|YH8002|李家超市|不限条件|20|物流补偿|配送延误", text(d, R.id.tv_state) + "|"
                + text(d, R.id.tv_coupon_type) + "|" + text(d, R.id.tv_name) + "|" + text(d, R.id.tv_coding) + "|"
                + text(d, R.id.tv_people) + "|" + text(d, R.id.tv_conditions) + "|" + text(d, R.id.tv_money) + "|"
                + text(d, R.id.tv_instructions) + "|" + text(d, R.id.tv_note));
        // The dates are relative to today: effect 20 days back, failure 10 days ahead, used 3 days
        // back at 09:00.
        assertEquals(LocalDate.now().minusDays(20) + "|" + LocalDate.now().plusDays(10) + "|" + LocalDate.now().minusDays(3) + " 09:00",
                text(d, R.id.tv_effect_time) + "|" + text(d, R.id.tv_failure_time) + "|" + text(d, R.id.tv_time));
    }

    /** I3: a coupon of 40 given to two chosen stores lowers the quota and shows in the records and their detail. */
    @Test
    public void giveCouponToTwoStores() {
        CouponsManageFragment m = openCoupons();
        // The first gift of 40 expects a quota of 380, the second expects 380-40=340, and the
        // backend then has 340-40=300 left.
        giveCoupon(m, "380", 0, "40");
        SuccessFragment s = top(SuccessFragment.class);
        click(s, R.id.tv_home);
        // The home link returns to the same overview instance, not a new one.
        assertTrue(top(CouponsManageFragment.class) == m);
        giveCoupon(m, "340", 1, "40");
        assertEquals("300", backendSurplus());
        // Three seeded coupons plus two given makes five.
        assertEquals(5, state().coupons(PHONE).size());
        settle();
        // Unused goes from 1 seeded to 3.
        waitFor("overview counts", () -> "5".equals(text(m, R.id.tv_amount)) && "3".equals(text(m, R.id.unused_number)));
        // The second success page links to the unused records: the two gifts and the seeded one.
        click(top(SuccessFragment.class), R.id.tv_details);
        CouponsRecordFragment r = top(CouponsRecordFragment.class);
        settle();
        waitFor("unused records", () -> rows(r) == 3);
        String given = row(r, 0) + "\n" + row(r, 1);
        // The first two rows are the two gifts, not the seeded unused coupon of 10.
        assertTrue(given, given.contains("赠送给: 李家超市") && given.contains("赠送给: 张记水果店") && !given.contains("¥10"));
        // The two gifts' order is not fixed, so the test finds the row of the store it wants.
        int zhang = row(r, 0).contains("张记水果店") ? 0 : 1;
        ListView list = (ListView) r.getView().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(zhang, null, list), zhang, zhang);
        CouponsDetailsFragment d = top(CouponsDetailsFragment.class);
        assertEquals("未使用|张记水果店|40|店铺活动|" + LocalDate.now() + "|" + LocalDate.now().plusDays(7), text(d, R.id.tv_state) + "|"
                + text(d, R.id.tv_people) + "|" + text(d, R.id.tv_money) + "|" + text(d, R.id.tv_instructions) + "|"
                + text(d, R.id.tv_effect_time) + "|" + text(d, R.id.tv_failure_time));
    }

    /** I3 rules: no recipient, an amount over the quota and an end before the start are refused; nothing reaches the backend. */
    @Test
    public void givingRefusesBadInput() {
        CouponsManageFragment m = openCoupons();
        click(m, R.id.bt_giving);
        GivingCouponsFragment g = top(GivingCouponsFragment.class);
        settle();
        // Waits until the remaining quota of 380 is shown.
        waitFor("quota", () -> "380".equals(text(g, R.id.tv_first)));
        // Saving with no recipient is refused first.
        click(g, R.id.title_right_btn);
        assertEquals("请填写赠送对象", latestToast());
        pickPerson(g, 2);
        // Choosing this type fills the name and switches the condition label to an amount
        // condition.
        choose(g, R.id.coupon_type, "满减券");
        assertEquals("满减券|满多少元使用", text(g, R.id.ed_name) + "|" + text(g, R.id.tv_conditions));
        EditText money = (EditText) g.getView().findViewById(R.id.ed_money);
        money.setText("-381.");
        // The field drops the minus sign and the trailing point, so "-381." reads "381".
        assertEquals("381", money.getText().toString());
        click(g, R.id.failure_time);
        pickDate(LocalDate.now().plusDays(5));
        choose(g, R.id.instructions, "质量补偿");
        click(g, R.id.title_right_btn);
        // This type needs a condition amount, which is checked before the quota.
        assertEquals("请填写使用条件(金额)", latestToast());
        ((EditText) g.getView().findViewById(R.id.ed_how_much_money)).setText("1000");
        click(g, R.id.title_right_btn);
        // 381 is more than the 380 left.
        assertEquals("优惠金额已大于你的剩余配额,请重新填写", latestToast());
        money.setText("30");
        click(g, R.id.effect_time);
        // The effect date is day 6 and the failure date day 5, so the dates are refused.
        pickDate(LocalDate.now().plusDays(6));
        click(g, R.id.title_right_btn);
        assertEquals("生效时间大于失效时间,请重新选择", latestToast());
        // No confirmation dialog with a continue button appeared, and the backend's coupons and
        // quota are unchanged.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.continues));
        assertEquals(3, state().coupons(PHONE).size());
        assertEquals("380", backendSurplus());
    }

    /** I4: the first-order coupon is set, switched on, refused while on, switched off, changed and switched on again. */
    @Test
    public void firstOrderCouponSetChangedAndSwitched() {
        // Removing the store's first-order coupon makes the screen start with none set.
        state().store(PHONE).remove("autoCoupon");
        CouponsManageFragment m = openCoupons();
        click(m, R.id.bt_first);
        FirstOfferFragment f = top(FirstOfferFragment.class);
        // The quota and the existence answer both arrive in this settle.
        settle();   // the quota and the "exists?" answer (the screen shows no sign of the latter)
        assertEquals("380", text(f, R.id.tv_first));
        ToggleButton toggle = (ToggleButton) f.getView().findViewById(R.id.stb_onOrOff);
        // none set yet: the switch stays off and says so
        toggle.performClick();
        assertFalse(toggle.isToggleOn());
        assertEquals("你尚未设置首单优惠信息，请先设置首单优惠信息", dialogText(R.id.text));
        ShadowDialog.getLatestDialog().findViewById(R.id.continues).performClick();
        // set it
        click(f, R.id.tv_editor);
        ((EditText) f.getView().findViewById(R.id.ed_how_much_money)).setText("100");
        ((EditText) f.getView().findViewById(R.id.ed_money)).setText("12");
        act(() -> click(f, R.id.tv_editor), "首单优惠券保存成功");
        JsonObject auto = state().store(PHONE).getAsJsonObject("autoCoupon");
        // A new coupon is saved switched off (status 0).
        assertEquals("1|100|12|0", s(auto, "preferentialType") + "|" + s(auto, "achieve") + "|" + s(auto, "money") + "|" + s(auto, "status"));
        // switch it on; while on it can't be edited
        act(toggle::performClick, "开启成功");
        assertTrue(toggle.isToggleOn());
        // The object read before is checked again. It shows "1" here, so the backend updates this
        // record in place.
        assertEquals("1", s(auto, "status"));
        click(f, R.id.tv_editor);
        // While switched on, the coupon cannot be edited.
        assertEquals("请先关闭首单优惠功能再编辑", latestToast());
        // off, change, on
        act(toggle::performClick, "关闭成功");
        assertFalse(toggle.isToggleOn());
        assertEquals("0", s(auto, "status"));
        click(f, R.id.tv_editor);
        ((EditText) f.getView().findViewById(R.id.ed_money)).setText("20");
        act(() -> click(f, R.id.tv_editor), "首单优惠券保存成功");
        assertEquals("20", s(auto, "money"));
        act(toggle::performClick, "开启成功");
        assertTrue(toggle.isToggleOn());
        assertEquals("1", s(auto, "status"));
        // opened again, the screen shows the backend's coupon
        click(f, R.id.title_left_btn);
        click(top(CouponsManageFragment.class), R.id.bt_first);
        FirstOfferFragment g = top(FirstOfferFragment.class);
        settle();
        waitFor("details", () -> "20".equals(text(g, R.id.ed_money)));
        assertEquals("100", text(g, R.id.ed_how_much_money));
        assertTrue(((ToggleButton) g.getView().findViewById(R.id.stb_onOrOff)).isToggleOn());
    }

    /** I4 rules: over the quota, over the condition and an end before the start are refused; the coupon stays as it was. */
    @Test
    public void firstOrderCouponRefusesBadInput() {
        CouponsManageFragment m = openCoupons();
        click(m, R.id.bt_first);
        FirstOfferFragment f = top(FirstOfferFragment.class);
        settle();
        // The seeded coupon takes 15 off 100 and starts switched on, so it must be switched off
        // before editing.
        waitFor("details", () -> "15".equals(text(f, R.id.ed_money)) && "380".equals(text(f, R.id.tv_first)));
        ToggleButton toggle = (ToggleButton) f.getView().findViewById(R.id.stb_onOrOff);
        act(toggle::performClick, "关闭成功");
        click(f, R.id.tv_editor);
        EditText money = (EditText) f.getView().findViewById(R.id.ed_money), achieve = (EditText) f.getView().findViewById(R.id.ed_how_much_money);
        achieve.setText("1000");
        money.setText("381");
        click(f, R.id.tv_editor);
        // 381 is over the quota of 380.
        assertEquals("优惠金额已大于你的剩余配额,请重新填写", latestToast());
        money.setText("50");
        achieve.setText("40");
        click(f, R.id.tv_editor);
        // Taking 50 off a condition of 40 is refused.
        assertEquals("优惠金额不能大于使用条件金额", latestToast());
        achieve.setText("100");
        click(f, R.id.failure_time);
        pickDate(LocalDate.now().plusDays(1));
        click(f, R.id.effect_time);
        // Failure on day 1 and effect on day 2 are refused.
        pickDate(LocalDate.now().plusDays(2));
        click(f, R.id.tv_editor);
        assertEquals("生效时间大于失效时间,请重新选择", latestToast());
        JsonObject auto = state().store(PHONE).getAsJsonObject("autoCoupon");
        // The refused edits leave the backend's coupon at 15 off 100.
        assertEquals("15|100", s(auto, "money") + "|" + s(auto, "achieve"));
    }

    /** I4: with the condition in pieces (满多少件) the amount is not held against the condition. */
    @Test
    public void firstOrderCouponByPiecesIsSaved() {
        CouponsManageFragment m = openCoupons();
        click(m, R.id.bt_first);
        FirstOfferFragment f = top(FirstOfferFragment.class);
        settle();
        waitFor("details", () -> "15".equals(text(f, R.id.ed_money)));
        act(((ToggleButton) f.getView().findViewById(R.id.stb_onOrOff))::performClick, "关闭成功");
        click(f, R.id.tv_editor);
        // The piece condition saves achieveType 2.
        choose(f, R.id.conditions, "满多少件使用");
        ((EditText) f.getView().findViewById(R.id.ed_how_much_money)).setText("3");   // 3 pieces, 15 yuan off
        act(() -> click(f, R.id.tv_editor), "首单优惠券保存成功");
        JsonObject auto = state().store(PHONE).getAsJsonObject("autoCoupon");
        assertEquals("2|3|15", s(auto, "achieveType") + "|" + s(auto, "achieve") + "|" + s(auto, "money"));
    }

    /** I5: the rules page is opened from the overview's title. */
    @Test
    public void rulesPageOpens() {
        CouponsManageFragment m = openCoupons();
        click(m, R.id.title_right_btn);
        CouponsRulesFragment r = top(CouponsRulesFragment.class);
        WebView web = (WebView) r.getView().findViewById(R.id.webView);
        // The web view loads this fixed rules page address.
        assertEquals("http://static.veggie-hub.example/supply/html/help/preferentialSupplyUseRules.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(visibleText(r.getView()).contains("使用说明"));
    }

    /** I6: a search is kept once in the history of this user, an empty one is refused, and the history can be cleared. */
    @Test
    public void searchHistoryKeptAndCleared() {
        openCoupons();
        SearchCouponFragment s = new SearchCouponFragment();
        // The search page is put into the content container directly with commitNow rather than
        // reached by navigation.
        act.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, s).commitNow();
        EditText content = (EditText) s.getView().findViewById(R.id.tv_content);
        click(s, R.id.title_right_btn);
        // An empty search is refused.
        assertEquals("请输入搜索内容", latestToast());
        content.setText("满100减10");
        click(s, R.id.title_right_btn);
        // The same search is run twice and is kept only once.
        click(s, R.id.title_right_btn);
        content.setText("物流");
        click(s, R.id.title_right_btn);
        DataBaseTool db = new DataBaseTool(act);
        // Rows read in id_ order show the searches in the order first made.
        assertEquals("满100减10,物流", history(db));
        click(s, R.id.tv_remove);
        // The clear button deletes this user's history.
        assertEquals("", history(db));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, keeps the store as the RN shell does (refreshStoreInfo), and opens page "conpon" as PersonCenterActivity does. */
    private CouponsManageFragment openCoupons() {
        // session() logs in through AppTestBase, and the activity then opens page "conpon".
        session();
        act = start(ShowSpecificActivity.class, new Intent(app(), ShowSpecificActivity.class).putExtra("page", "conpon"));
        CouponsManageFragment f = top(CouponsManageFragment.class);
        settle();   // the coupon counts and the dictionary
        // The five explanation entries show the dictionary request has finished.
        assertEquals(5, CouponConfigUtils.sendExplainListMap.size());
        return f;
    }

    /** Gives one voucher of the amount, ending in 7 days, to the recipient in the given row, as "店铺活动". */
    private void giveCoupon(CouponsManageFragment m, String quota, int person, String money) {
        click(m, R.id.bt_giving);
        GivingCouponsFragment g = top(GivingCouponsFragment.class);
        settle();
        // Every call needs the quota it expects before it proceeds, so calls must follow the gifts
        // already made.
        waitFor("quota " + quota, () -> quota.equals(text(g, R.id.tv_first)));
        pickPerson(g, person);
        ((EditText) g.getView().findViewById(R.id.ed_money)).setText(money);
        click(g, R.id.failure_time);
        pickDate(LocalDate.now().plusDays(7));
        choose(g, R.id.instructions, "店铺活动");
        click(g, R.id.title_right_btn);
        // The confirmation dialog warns that a gift cannot be cancelled. Its continue button
        // confirms.
        assertEquals("请确认优惠券赠送信息,赠送后不可作废处理", dialogText(R.id.text));
        ShadowDialog.getLatestDialog().findViewById(R.id.continues).performClick();
        // Waits for the success page, which the caller then uses.
        top(SuccessFragment.class);   // the success page
    }

    /** Does the action and waits for the app's answer, which it toasts. */
    private void act(Runnable action, String toast) {
        // Clears old toasts so an earlier one cannot pass the check.
        ShadowToast.reset();
        action.run();
        settle();
        assertEquals(toast, latestToast());
    }

    private void pickPerson(GivingCouponsFragment g, int row) {
        click(g, R.id.people);
        GivingPeopleFragment p = top(GivingPeopleFragment.class);
        settle();
        // The recipient list has four rows. The row's text is kept to compare with the name shown
        // after the choice.
        waitFor("recipients", () -> rows(p) == 4);
        String name = row(p, row);
        ListView list = (ListView) p.getView().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Choosing returns to the same giving screen with the name filled in.
        assertTrue(top(GivingCouponsFragment.class) == g);
        assertEquals(name, text(g, R.id.tv_people));
    }

    /** Opens the pop-up list of the row and picks the label. */
    private void choose(Fragment f, int rowId, String label) {
        click(f, rowId);
        // The row opens a popup list. Robolectric's latest popup window is searched for the label,
        // then the looper is idled.
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        withText(pop.getContentView(), label).performClick();
        idle();
    }

    /** The shown fragment (added, not hidden) of the class; waits for it. */
    private <T extends Fragment> T top(Class<T> cls) {
        // An array lets the lambda keep the match. Of several matches the last one in the
        // manager's list is kept, and waitFor fails with the class name if none appears.
        final Object[] found = new Object[1];
        settle();
        waitFor(cls.getSimpleName(), () -> {
            for (Fragment f : act.getSupportFragmentManager().getFragments())
                if (cls.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    private void click(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        assertNotNull(v);
        v.performClick();
        // Only the main looper is idled here, so work with a delay needs settle or waitFor.
        idle();
    }

    private void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static int rows(Fragment f) {
        ListView l = (ListView) f.getView().findViewById(R.id.listView);
        // Gives -1 while the list has no adapter, so a waitFor on 0 rows does not pass before the
        // list loads.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private static String row(Fragment f, int i) {
        ListView l = (ListView) f.getView().findViewById(R.id.listView);
        // Builds the row view afresh from the adapter and returns its visible text, trimmed.
        return visibleText(l.getAdapter().getView(i, null, l)).trim();
    }

    private String backendSurplus() {
        JsonObject st = state().store(PHONE);
        // The quota left is quota minus used quota. Whole values drop the ".0" to match the
        // screen: 380.0 gives "380", while 12.5 stays "12.5".
        double left = st.get("quota").getAsDouble() - st.get("usedQuota").getAsDouble();
        return left == Math.rint(left) ? String.valueOf((long) left) : String.valueOf(left);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        // Gives null for a missing key or a JSON null, so a comparison shows "null" rather than
        // throwing.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String history(DataBaseTool db) {
        // Reads this user's saved searches in id_ order and joins them with commas. No rows give
        // "". The cursor is closed after reading.
        Cursor c = db.querySQL("select content from HN_HISTORICAL_RECORD where uid = '" + MyApp.getInstance().userInfo.supplyUserId + "' order by id_");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
        c.close();
        return sb.toString();
    }
}
