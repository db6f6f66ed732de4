/*
 * Drives the platform-service screens end to end under Robolectric against the server state that
 * state() exposes, checking both what each screen shows and what was stored afterwards. Every test
 * starts from the seed account logged in with its phone saved. Helpers find shown views, click and
 * then move the clock, and wait for text or for a started activity. Fragments with no activity of
 * their own are placed by host() into a PrintCourseActivity's content frame. The "surePrint"
 * preference links recharge to printing: when it is set, a recharge result leads back to the label
 * list instead of closing.
 */
package com.daltalia.main.platformservice;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cynovio.utils.ConfigUtils;
import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.app.RNtoAndroid;
import com.daltalia.fragment.platformservice.PlatformServiceFragment;
import com.daltalia.fragment.platformservice.PrintLabelFragment;
import com.daltalia.fragment.platformservice.billingdetails.BillingDetailsFragment;
import com.daltalia.fragment.platformservice.billingdetails.ChildBillingDetailsFragment;
import com.daltalia.main.R;
import com.daltalia.main.wxapi.WXPayEntryActivity;
import com.daltalia.model.BillingDetailsInfo;
import com.daltalia.model.LabelInfo;
import com.facebook.react.bridge.ReadableNativeMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.LocalDate;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Platform service jobs G1–G13: wallet, bills, recharge, label printing, print records, after-sales, tutorial, FAQ. */
@Config(qualifiers = "h1000dp")
public class PlatformJobsTest extends AppTestBase {

    /** The seed account logged in, its phone saved and its store loaded, as UserUtils.login and getInformationInLogin do. */
    @Before
    public void loggedIn() {
        // The session must exist before the phone is stored; the recharge screen shows this phone
        // and the recharge result messages include it.
        session();
        ConfigUtils.putString(app(), "phone", PHONE);
    }

    // ---------------------------------------------------------------- helpers

    private static String textOf(Activity a, int id) {
        // The view must be a TextView. Since shownView yields null for a view that is not on
        // screen (the null assertions below rely on this), a hidden id fails here with a
        // NullPointerException.
        return ((TextView) shownView(a, id)).getText().toString();
    }

    private void click(Activity a, int id) {
        shownView(a, id).performClick();
        // Moving the clock 100 ms lets work posted by the click handler run before the caller
        // checks its effect.
        advance(100);
    }

    /** The shown row of a list that holds this text. */
    private View row(Activity a, int listId, String text) {
        ViewGroup list = (ViewGroup) shownView(a, listId);
        // Only the list's current child views are searched, and the first child whose visible text
        // contains the text wins. For example, "SP0001" also matches a row showing "SP00010", so
        // numbers used here must not be prefixes of one another.
        for (int i = 0; i < list.getChildCount(); i++) if (visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        // Failing with the list's whole visible text shows which rows were actually there.
        throw new AssertionError("no row with " + text + " in " + visibleText(list));
    }

    private void waitText(Activity a, String text) {
        // Settling first runs pending work, so the poll below starts from a quiet state.
        settle();
        waitFor("'" + text + "' on " + a.getClass().getSimpleName(), () -> text(a).contains(text));
    }

    /** Hosts a fragment no Activity hosts, in an S-host's main_content_fl. */
    private FragmentActivity host(Fragment f) {
        // PrintCourseActivity is used only because its layout has main_content_fl. Its own content
        // there is replaced.
        FragmentActivity a = Robolectric.buildActivity(PrintCourseActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when this returns.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, f).commitNow();
        // advance(0) runs tasks the fragment queued while starting, without moving the clock.
        advance(0);
        return a;
    }

    private JsonObject lastPrepaid() {
        JsonArray p = state().prepaid(PHONE);
        // Gives null when no prepaid order exists yet. Callers read fields from the result
        // straight away, so they must have posted a recharge first.
        return p.size() == 0 ? null : p.get(p.size() - 1).getAsJsonObject();
    }

    // ---------------------------------------------------------------- G1

    @Test
    public void g1_rnPlatformPageOpensLabelPrintingAndRecharge() {
        PlatformServiceWithRNActivity a = start(PlatformServiceWithRNActivity.class);
        assertTrue(text(a).contains("PlatformServicePage"));
        // The native module is reached through the app's React context, the same path the React
        // Native page uses to call into Android.
        RNtoAndroid bridge = MyApp.getInstance().reactContext.getNativeModule(RNtoAndroid.class);
        // The "page" value picks the target screen: "printLabel" here, "recharge" below.
        bridge.postNotificationWithParams("PlatformService_jumpToPage", new ReadableNativeMap(Collections.singletonMap("page", "printLabel")));
        waitForStart(PrintLabelActivity.class);
        bridge.postNotificationWithParams("PlatformService_jumpToPage", new ReadableNativeMap(Collections.singletonMap("page", "recharge")));
        waitForStart(RechargeActivity.class);
    }

    // ---------------------------------------------------------------- G2, G3, G4

    @Test
    public void g2_serviceMenuShowsServerBalanceAndOpensItsScreens() {
        // The balance is set on the server side so the test can show the menu reads it from there,
        // not from the seed's 50.00.
        state().setBalance(PHONE, 12.5);
        FragmentActivity a = host(new PlatformServiceFragment());
        settle();
        // The expected text has two decimals, so 12.5 on the server is shown as "12.50".
        waitFor("balance from the server", () -> "12.50".equals(textOf(a, R.id.tv_account_money)));
        click(a, R.id.line_print);
        waitForStart(PrintServiceActivity.class);
        click(a, R.id.tv_problem);
        waitForStart(CommonProblemActivity.class);
        // Setting the flag before the recharge click lets the assertion below show that opening
        // recharge from the menu clears it.
        ConfigUtils.putBoolean(app(), "surePrint", true);
        click(a, R.id.line_recharge);
        waitForStart(RechargeActivity.class);
        assertFalse(ConfigUtils.getBoolean(app(), "surePrint", true));
    }

    @Test
    public void g3_walletShowsBalanceAndLeadsToRechargeAndBills() {
        FragmentActivity a = host(new PlatformServiceFragment());
        click(a, R.id.ll_account);
        // A wallet-only title button being found confirms the click swapped the menu for the
        // wallet page.
        assertNotNull(shownView(a, R.id.mywallet_title_left_btn));
        // 50.00 is the seed balance; no test here changes it before this point.
        assertEquals("50.00", textOf(a, R.id.tv_account_money));
        click(a, R.id.line_recharge);
        waitForStart(RechargeActivity.class);
        click(a, R.id.line_billing_details);
        assertNotNull(shownView(a, R.id.billingdetails_title_left_btn));
    }

    /**
     * Renders a page's bills as sign followed by amount, such as "-" with "1.50" giving "-1.50",
     * joined by spaces.
     */
    private static String rows(ChildBillingDetailsFragment page) {
        StringBuilder sb = new StringBuilder();
        // A null adapter yields an empty string, so the waitFor below keeps polling until the page
        // has loaded.
        for (int i = 0; page.billingDetailAdapter != null && i < page.billingDetailAdapter.getCount(); i++) {
            BillingDetailsInfo b = (BillingDetailsInfo) page.billingDetailAdapter.getItem(i);
            sb.append(b.tradeSymbol).append(b.tradeMoney).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void g4_billsListedByTradeType() {
        FragmentActivity a = host(new BillingDetailsFragment());
        // The outer fragment is fetched back so its child fragment manager can be searched for the
        // pager's pages.
        Fragment bills = a.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        ViewPager pager = (ViewPager) shownView(a, R.id.vp_billingdetails_content);
        int[] tabs = {R.id.rb_all, R.id.rb_consume, R.id.rb_recharge};
        // The all tab lists the four seed bills. The consume tab keeps the two minus entries and
        // the recharge tab keeps the two plus entries, in the same order.
        String[] shown = {"-1.50 +0.40 -1.20 +100.00", "-1.50 -1.20", "+0.40 +100.00"};
        for (int i = 0; i < 3; i++) {
            click(a, tabs[i]);
            // Clicking a tab must move the pager to the page with the same index.
            assertEquals(i, pager.getCurrentItem());
            ChildBillingDetailsFragment page = (ChildBillingDetailsFragment) bills.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            String want = shown[i];
            settle();
            waitFor("bills " + want, () -> want.equals(rows(page)));
        }
    }

    // ---------------------------------------------------------------- G5, G6

    @Test
    public void g5_rechargePostsTheChosenMoneyAndEndsUnpaid() {
        RechargeActivity a = start(RechargeActivity.class);
        settle();
        // Pay channels arrive from the server, so the WeChat row appears only once that load
        // finishes.
        waitFor("pay channels", () -> shownView(a.getWindow().getDecorView(), R.id.rl_wxpayway) != null);
        assertEquals(PHONE, textOf(a, R.id.tv_recharge_number));
        // Alipay: the stand-in answers unpaid
        click(a, R.id.tv_five);
        click(a, R.id.rl_payway);
        click(a, R.id.btn_recharge);
        settle();
        // The toast "支付失败" means payment failed. The prepaid order is still posted before the
        // payment result comes back.
        waitFor("Alipay's answer", () -> "支付失败".equals(latestToast()));
        JsonObject order = lastPrepaid();
        assertEquals("50.00", order.get("money").getAsString());
        assertEquals("1", order.get("type").getAsString());
        // An unpaid order leaves the balance at the seed 50.0.
        assertEquals(50.0, state().balance(PHONE), 0.001);
        assertNull(startedOf(RechargeResultActivity.class));
        // WeChat: not installed, nothing comes back; then WeChat's paid answer reaches WXPayEntryActivity
        ((EditText) shownView(a, R.id.et_other)).setText("8.8");
        click(a, R.id.rl_wxpayway);
        click(a, R.id.btn_recharge);
        settle();
        // A second prepaid order shows the WeChat path posted its own order, type "2".
        waitFor("WeChat pay order", () -> state().prepaid(PHONE).size() == 2);
        assertEquals("8.80", lastPrepaid().get("money").getAsString());
        assertEquals("2", lastPrepaid().get("type").getAsString());
        // Even after 500 ms no result screen opens, because with WeChat absent no answer arrives.
        advance(500);
        assertNull(startedOf(RechargeResultActivity.class));
        // A cancelled answer must not open the result screen.
        start(WXPayEntryActivity.class, weChatPayAnswer(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertNull(startedOf(RechargeResultActivity.class));
        start(WXPayEntryActivity.class, weChatPayAnswer(BaseResp.ErrCode.ERR_OK));
        Intent result = waitForStart(RechargeResultActivity.class);
        // The message keeps the amount as typed, "8.8", not the stored "8.80".
        assertEquals("已为" + PHONE + "成功充值8.8元", result.getStringExtra("RechargeResultMsg"));
    }

    /** An intent as WeChat sends it to the app's WXPayEntryActivity, which the SDK's handleIntent accepts. */
    private Intent weChatPayAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The prepay id is the last posted order's number, so the answer refers to the WeChat
        // order just made.
        resp.prepayId = lastPrepaid().get("orderNo").getAsString();
        Bundle b = new Bundle();
        // The response writes its fields into the bundle, which becomes the intent's extras.
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=" + com.daltalia.pay.wxpay.WXConstants.APP_ID;
        int sdk = 638058496;
        // The extras name the sender, content, SDK value and checksum that the SDK's handleIntent
        // reads before it passes the response on.
        Intent i = new Intent(app(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        return i;
    }

    @Test
    public void g5_rechargeRefusesMissingOrZeroMoneyAndMissingWay() {
        RechargeActivity a = start(RechargeActivity.class);
        settle();
        waitFor("pay channels", () -> shownView(a.getWindow().getDecorView(), R.id.rl_payway) != null);
        // With no amount chosen, the first check fails: choose or enter an amount.
        click(a, R.id.btn_recharge);
        assertEquals("请选择或者填写充值金额", latestToast());
        ((EditText) shownView(a, R.id.et_other)).setText("0");
        click(a, R.id.btn_recharge);
        assertEquals("请输入大于0的数值", latestToast());
        // A valid amount with no pay way reaches the last check: choose a recharge way.
        click(a, R.id.tv_one);
        click(a, R.id.btn_recharge);
        assertEquals("请选择充值方式", latestToast());
        // No rejected attempt posts a prepaid order.
        assertEquals(0, state().prepaid(PHONE).size());
    }

    @Test
    public void g6_rechargeResultGoesBackToPrintingOrCloses() {
        // With surePrint set, the result screen labels its button "return to the print label list"
        // and opens that list.
        ConfigUtils.putBoolean(app(), "surePrint", true);
        Intent i = new Intent(app(), RechargeResultActivity.class).putExtra("RechargeResultMsg", "已为" + PHONE + "成功充值10.00元");
        RechargeResultActivity r = start(RechargeResultActivity.class, i);
        assertTrue(text(r).contains("成功充值10.00元"));
        assertEquals("返回打印标签列表", textOf(r, R.id.btn_back_printserve));
        click(r, R.id.btn_back_printserve);
        waitForStart(PrintLabelActivity.class);

        ConfigUtils.putBoolean(app(), "surePrint", false);
        // The recharge screen is started first so the test can show the result button closes it
        // along with the result screen.
        RechargeActivity recharge = start(RechargeActivity.class);
        r = start(RechargeResultActivity.class, i);
        // With surePrint cleared, the button reads "return to platform service" and only closes
        // screens.
        assertEquals("返回平台服务", textOf(r, R.id.btn_back_printserve));
        click(r, R.id.btn_back_printserve);
        assertTrue(r.isFinishing());
        assertTrue(recharge.isFinishing());
    }

    // ---------------------------------------------------------------- G7

    @Test
    public void g7_printServiceMenuOpensLabelsRecordsAndTutorial() {
        // The menu stays open, so all three entries are clicked on the same activity.
        PrintServiceActivity a = start(PrintServiceActivity.class);
        click(a, R.id.line_print_label);
        waitForStart(PrintLabelActivity.class);
        click(a, R.id.line_print_record);
        waitForStart(PrintRecordActivity.class);
        click(a, R.id.line_print_course);
        waitForStart(PrintCourseActivity.class);
    }

    // ---------------------------------------------------------------- G8, G9

    private PrintLabelActivity labelScreen() {
        PrintLabelActivity labels = start(PrintLabelActivity.class);
        // "SP0005" appearing marks that the waiting labels have loaded.
        waitText(labels, "SP0005");
        return labels;
    }

    /** Adds labels on the label screen by clicking "+" in the row of each product number, n times. */
    private void add(PrintLabelActivity labels, String... numberAndCount) {
        // Arguments come in pairs of product number and click count. For
        // ("SP0001","3","SP0004","2") this gives three clicks then two. An odd count of arguments
        // overruns the array, and a count of 0 clicks nothing.
        for (int k = 0; k < numberAndCount.length; k += 2)
            for (int n = Integer.parseInt(numberAndCount[k + 1]); n > 0; n--)
                row(labels, R.id.xlv_content, numberAndCount[k]).findViewById(R.id.ib_add).performClick();
        advance(100);
    }

    /** Picks labels and goes on to the confirm screen, its printers loaded. */
    private SurePrintActivity pickLabels(String... numberAndCount) {
        PrintLabelActivity labels = labelScreen();
        add(labels, numberAndCount);
        click(labels, R.id.commit_print);
        SurePrintActivity sure = follow(SurePrintActivity.class);
        settle();
        // The screen is ready once the non-waterproof grid holds its one printer.
        waitFor("printers", () -> ((AdapterView<?>) shownView(sure, R.id.gd_nowaterproof_printer)).getCount() == 1);
        return sure;
    }

    private void choosePrinter(Activity a, int gridId) {
        AdapterView<?> grid = (AdapterView<?>) shownView(a, gridId);
        // Clicks the first printer through the adapter path, as a tap on that grid cell would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        advance(100);
    }

    @Test
    public void g8_labelsWaitingToPrintArePickedAndKept() {
        PrintLabelActivity labels = labelScreen();
        String list = visibleText(shownView(labels, R.id.xlv_content));
        // Three products are waiting, and the product that is absent from the list shows that
        // items not waiting to print are filtered out.
        assertTrue(list, list.contains("红富士苹果") && list.contains("大白菜") && list.contains("胡萝卜") && !list.contains("土豆"));
        add(labels, "SP0001", "3");
        // Leaving by the title button must finish the screen while keeping the counts.
        click(labels, R.id.printlabel_title_left_btn);
        assertTrue(labels.isFinishing());
        // the counts are kept for the next visit
        labels = labelScreen();
        // The new screen shows 3 for SP0001, so counts survive a new instance.
        assertEquals("3", ((EditText) row(labels, R.id.xlv_content, "SP0001").findViewById(R.id.et_count)).getText().toString());
        add(labels, "SP0004", "2");
        // Two products with 3 and 2 labels give "2 products, 5 prints in total".
        assertEquals("2个商品  共打印5张", textOf(labels, R.id.print_summary));
        click(labels, R.id.commit_print);
        // Picked labels go to the confirm screen as a parcelable list under "PRINT_LABLE", in list
        // order.
        java.util.ArrayList<LabelInfo> chosen = waitForStart(SurePrintActivity.class).getParcelableArrayListExtra("PRINT_LABLE");
        assertEquals(2, chosen.size());
        assertEquals("SP0001 3", chosen.get(0).productNumber + " " + chosen.get(0).count);
        assertEquals("SP0004 2", chosen.get(1).productNumber + " " + chosen.get(1).count);
    }

    @Test
    public void g9_confirmedLabelsPrintAndAreCharged() {
        SurePrintActivity sure = pickLabels("SP0001", "3", "SP0004", "2");
        assertTrue(text(sure).contains("2个商品，共打印5张"));
        choosePrinter(sure, R.id.gd_nowaterproof_printer);
        // Five labels on the non-waterproof printer cost 0.50, that is 0.10 each at these numbers.
        assertEquals("2个商品，共打印5张,扣费0.50元", textOf(sure, R.id.tv_cost));
        click(sure, R.id.sure_print);
        CommitResultActivty done = follow(CommitResultActivty.class);
        assertTrue(text(done).contains("扣费0.50元"));
        // The balance drops from 50.00 by the 0.50 charged.
        assertEquals(49.5, state().balance(PHONE), 0.001);
        JsonArray orders = state().printOrders(PHONE);
        JsonObject po = orders.get(orders.size() - 1).getAsJsonObject();
        // The print order stores the chosen printer's code and both picked label lines.
        assertEquals("PR-001", po.get("printerCode").getAsString());
        assertEquals(2, po.getAsJsonArray("labels").size());
        JsonArray bills = state().bills(PHONE);
        // The charge is also written as the newest bill.
        assertEquals("0.50", bills.get(bills.size() - 1).getAsJsonObject().get("tradeMoney").getAsString());
        click(done, R.id.btn_back_printserve);
        // Going back from the result closes both the result and the confirm screen.
        assertTrue(done.isFinishing() && sure.isFinishing());
        // in the app: the record in the print records, the balance in the menu, the bill in the bills
        PrintRecordActivity records = start(PrintRecordActivity.class);
        // The record is found by the printCode the server gave the new order.
        waitText(records, po.get("printCode").getAsString());
        FragmentActivity menu = host(new PlatformServiceFragment());
        waitFor("new balance", () -> "49.50".equals(textOf(menu, R.id.tv_account_money)));
        FragmentActivity bill = host(new BillingDetailsFragment());
        waitText(bill, "0.50");
    }

    @Test
    public void g9_tooLowBalanceLeadsToRechargeAndNothingPrints() {
        // 0.30 is below the 0.40 that two waterproof labels cost, so the print must be refused.
        state().setBalance(PHONE, 0.3);
        SurePrintActivity sure = pickLabels("SP0005", "2");
        choosePrinter(sure, R.id.gd_waterproof_printer);
        // Two labels on the waterproof printer cost 0.40, that is 0.20 each, twice the other
        // printer's rate.
        assertEquals("1个商品，共打印2张,扣费0.40元", textOf(sure, R.id.tv_cost));
        click(sure, R.id.sure_print);
        // The dialog names the shortfall with the balance as stored: 0.30.
        assertTrue(dialogText(), dialogText().contains("账户余额不足，剩余0.30元"));
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        RechargeActivity recharge = follow(RechargeActivity.class);
        // Going to recharge from the low-balance dialog sets surePrint, so a finished recharge
        // returns to printing.
        assertTrue(ConfigUtils.getBoolean(app(), "surePrint", false));
        // Still two orders, the number this store holds here, so the refused print posted none.
        assertEquals(2, state().printOrders(PHONE).size());
        assertEquals(0.3, state().balance(PHONE), 0.001);
        settle();
        waitFor("pay channels", () -> shownView(recharge.getWindow().getDecorView(), R.id.rl_payway) != null);
        click(recharge, R.id.tv_one);
        click(recharge, R.id.rl_payway);
        click(recharge, R.id.btn_recharge);
        settle();
        waitFor("Alipay's answer", () -> "支付失败".equals(latestToast()));
        // The one button picks 10.00. The Alipay answer is unpaid, so the balance stays 0.30.
        assertEquals("10.00", lastPrepaid().get("money").getAsString());
        assertEquals(0.3, state().balance(PHONE), 0.001);
    }

    // ---------------------------------------------------------------- label list: device Back, back from the results

    private String count(PrintLabelActivity labels, String number) {
        return ((EditText) row(labels, R.id.xlv_content, number).findViewById(R.id.et_count)).getText().toString();
    }

    /** Plays Android for a start of the label list: its launch mode brings the open list back, the screens above it close. */
    private void backToOpenList(ActivityController<PrintLabelActivity> list, Activity... above) throws Exception {
        // The intent to reopen the list is caught, but the activity is not built from it.
        // Android's singleTask mode would bring the open instance back instead.
        Intent started = waitForStart(PrintLabelActivity.class);
        // The manifest must really declare singleTask, or the replay below would not match a
        // device.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode);
        // singleTask clears the screens above the list, so they are finished by hand.
        for (Activity a : above) a.finish();
        // Restarting the existing controller is how the open list comes back to the front, with
        // its existing fragment.
        list.restart().resume().postResume();
        settle();
        // The server's current waiting list is what the reloaded screen must match.
        JsonArray waiting = post("/print/lableListOfWaitPrint.do", MyApp.getInstance().token, "page", "0").getAsJsonObject("obj").getAsJsonArray("list");
        String rows = visibleText(shownView(list.get(), R.id.xlv_content));
        // The adapter must hold exactly as many rows as the server lists, so a reload that appends
        // rather than replaces fails here.
        assertEquals(rows, waiting.size(), ((PrintLabelFragment) shownFragment(list.get())).printLabelAdapter.getCount());
        for (JsonElement label : waiting) {
            String name = label.getAsJsonObject().get("productName").getAsString();
            // split with limit -1 keeps trailing empty parts, so n occurrences give n+1 pieces; "A
            // B A" split on "A" gives 3 pieces, that is 2 occurrences. Each name must appear once.
            assertEquals(rows, 1, rows.split(name, -1).length - 1);
        }
    }

    @Test
    public void g8_deviceBackKeepsCountsAndPrintResultsReturnToTheOpenList() throws Exception {
        PrintServiceActivity menu = start(PrintServiceActivity.class);
        click(menu, R.id.line_print_label);
        PrintLabelActivity labels = follow(PrintLabelActivity.class);
        waitText(labels, "SP0005");
        add(labels, "SP0001", "3", "SP0004", "2");
        // The device Back key must keep the counts just like the title button.
        back(labels);
        assertTrue(labels.isFinishing());
        click(menu, R.id.line_print_label);
        // The list is built from the intent the menu fired, keeping its controller so
        // backToOpenList can restart this same instance.
        ActivityController<PrintLabelActivity> list = Robolectric.buildActivity(PrintLabelActivity.class, waitForStart(PrintLabelActivity.class)).setup();
        labels = list.get();
        waitText(labels, "SP0005");
        assertEquals("3", count(labels, "SP0001"));
        assertEquals("2", count(labels, "SP0004"));

        click(labels, R.id.commit_print);
        // Pausing and stopping the list imitates it going behind the confirm screen.
        list.pause().stop();
        SurePrintActivity sure = follow(SurePrintActivity.class);
        settle();
        waitFor("printers", () -> ((AdapterView<?>) shownView(sure, R.id.gd_nowaterproof_printer)).getCount() == 1);
        choosePrinter(sure, R.id.gd_nowaterproof_printer);
        click(sure, R.id.sure_print);
        CommitResultActivty done = follow(CommitResultActivty.class);
        // "Continue printing" must bring back the open list, not start a new one.
        click(done, R.id.btn_continue_print);
        backToOpenList(list, sure, done);

        ConfigUtils.putBoolean(app(), "surePrint", true);
        // The list is sent to the background again before the recharge result is shown above it.
        list.pause().stop();
        RechargeResultActivity r = start(RechargeResultActivity.class,
                new Intent(app(), RechargeResultActivity.class).putExtra("RechargeResultMsg", "已为" + PHONE + "成功充值10.00元"));
        click(r, R.id.btn_back_printserve);
        backToOpenList(list, r);
    }

    // ---------------------------------------------------------------- G10, G11

    @Test
    public void g10_printRecordsByDateAndTheirDetail() {
        PrintRecordActivity a = start(PrintRecordActivity.class);
        waitText(a, "PO7002");
        assertTrue(text(a).contains("PO7001"));
        click(a, R.id.printrecord_title_right_tv);
        // Picks a date two days back. Only PO7002 belongs to that day, so PO7001 must vanish.
        pickDate(LocalDate.now().minusDays(2));
        settle();
        waitFor("records of that day", () -> !text(a).contains("PO7001"));
        assertTrue(text(a).contains("PO7002"));
        ExpandableListView elv = (ExpandableListView) shownView(a, R.id.elv_content);
        // Clicks the first child of the first group by its flat position, as a tap on that row
        // would.
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        PrintDetailActvity detail = follow(PrintDetailActvity.class);
        waitText(detail, "PO7002");
        String t = text(detail);
        // The detail shows the product, its refunded state and the 0.4 charge.
        assertTrue(t, t.contains("特价香蕉") && t.contains("已退款") && t.contains("0.4元"));
        // A refunded order offers no after-sales button.
        assertNull(shownView(detail.getWindow().getDecorView(), R.id.btn_apply_aftersale));
    }

    @Test
    public void g8_g9_labelsAndPrintersThatFailedToLoadShowOnRetry() {
        // While a maintenance window is set, the loads fail and the screen shows its failure view.
        state().setMaintenance("02:00-04:00");
        PrintLabelActivity labels = start(PrintLabelActivity.class);
        settle();
        assertNotNull(shownView(labels.getWindow().getDecorView(), R.id.failure));
        state().setMaintenance(null);
        // Tapping the failure view retries the load.
        click(labels, R.id.failure);   // tap to retry
        waitText(labels, "SP0005");
        assertNull(shownView(labels.getWindow().getDecorView(), R.id.failure));
        // After a successful retry, the failure view is gone and the print button is shown.
        assertNotNull(shownView(labels.getWindow().getDecorView(), R.id.print));
        add(labels, "SP0001", "1");
        // Maintenance is switched back on after the labels load so that only the printer load on
        // the next screen fails.
        state().setMaintenance("02:00-04:00");
        click(labels, R.id.commit_print);
        SurePrintActivity sure = follow(SurePrintActivity.class);
        settle();
        assertNotNull(shownView(sure.getWindow().getDecorView(), R.id.failure));
        state().setMaintenance(null);
        click(sure, R.id.failure);
        waitFor("printers", () -> ((AdapterView<?>) sure.findViewById(R.id.gd_nowaterproof_printer)).getCount() == 1);
        assertNull(shownView(sure.getWindow().getDecorView(), R.id.failure));
        assertNotNull(shownView(sure.getWindow().getDecorView(), R.id.gd_nowaterproof_printer));
    }

    @Test
    public void g10_detailThatFailedToLoadShowsOnRetry() {
        state().setMaintenance("02:00-04:00");
        PrintDetailActvity detail = start(PrintDetailActvity.class, new Intent(app(), PrintDetailActvity.class).putExtra("Print_OrderId", 7001));
        settle();
        // A failed load leaves the detail body out of view.
        assertNull(shownView(detail.getWindow().getDecorView(), R.id.sl_detail));
        state().setMaintenance(null);
        click(detail, R.id.failure);   // tap to retry
        waitText(detail, "PO7001");
        assertNotNull(shownView(detail.getWindow().getDecorView(), R.id.sl_detail));
        assertNull(shownView(detail.getWindow().getDecorView(), R.id.failure));
    }

    private ApplySaleActivity applyFor7001() {
        // Order 7001 is used because it can still take an after-sales request.
        PrintDetailActvity detail = start(PrintDetailActvity.class, new Intent(app(), PrintDetailActvity.class).putExtra("Print_OrderId", 7001));
        waitText(detail, "PO7001");
        click(detail, R.id.btn_apply_aftersale);
        return follow(ApplySaleActivity.class);
    }

    @Test
    public void g11_afterSalesRequestIsStored() {
        ApplySaleActivity a = applyFor7001();
        // Picking "part" and then "all" must leave "all" as the chosen type, stored below as
        // questionType "2".
        click(a, R.id.tv_part);   // first "part", then changed to "all"
        click(a, R.id.tv_all);
        // Choosing all refunds the whole order, 1.50.
        assertEquals("1.50元", textOf(a, R.id.tv_menoy));
        ((EditText) shownView(a, R.id.et_importcontent)).setText("标签全部空白");
        click(a, R.id.tv_commit);
        ApplyResultActivity result = follow(ApplyResultActivity.class);
        assertTrue(text(result).contains("售后申请已提交"));
        // The request is stored on the first print order, which is 7001 here.
        JsonObject after = state().printOrders(PHONE).get(0).getAsJsonObject().getAsJsonObject("afterService");
        assertEquals("2", after.get("questionType").getAsString());
        assertEquals("1.50", after.get("applyMoney").getAsString());
        assertEquals("标签全部空白", after.get("question").getAsString());
        click(result, R.id.btn_back_printserve);
        waitForStart(PrintServiceActivity.class);
        PrintDetailActvity detail = start(PrintDetailActvity.class, new Intent(app(), PrintDetailActvity.class).putExtra("Print_OrderId", 7001));
        // The detail then shows "processing", and the apply button is gone, so a second request
        // cannot be made.
        waitText(detail, "处理中");
        assertNull(shownView(detail.getWindow().getDecorView(), R.id.btn_apply_aftersale));
    }

    @Test
    public void g11_afterSalesRefusesMissingTypeAndBadCounts() {
        ApplySaleActivity a = applyFor7001();
        // The checks run in order: no type, then no count, then a count of 0, then a count too
        // large.
        click(a, R.id.tv_commit);
        assertEquals("请选择问题类型", latestToast());
        click(a, R.id.tv_part);
        click(a, R.id.tv_commit);
        assertEquals("请输入未打印张数", latestToast());
        ((EditText) shownView(a, R.id.et_count)).setText("0");
        click(a, R.id.tv_commit);
        assertEquals("部分标签未打印张数不得为0", latestToast());
        ((EditText) shownView(a, R.id.et_count)).setText("15");
        click(a, R.id.tv_commit);
        assertEquals("部分标签未打印张数不得大于等于打印订单总张数", latestToast());
        ((EditText) shownView(a, R.id.et_count)).setText("4");
        // 4 unprinted labels price at 0.40, the same 0.10 each as the 1.50 for the whole order.
        assertEquals("0.40元", textOf(a, R.id.tv_menoy));
        click(a, R.id.tv_part);   // unticked and ticked again: the count typed is priced once more
        click(a, R.id.tv_part);
        // The count still in the field is priced again after the type is reselected.
        assertEquals("0.40元", textOf(a, R.id.tv_menoy));
        // No rejected submit stores an after-sales request.
        assertFalse(state().printOrders(PHONE).get(0).getAsJsonObject().has("afterService"));
    }

    // ---------------------------------------------------------------- G12, G13

    @Test
    public void g12_printTutorialShowsAndCloses() {
        PrintCourseActivity a = start(PrintCourseActivity.class);
        // Only checks that the tutorial shows some text.
        assertFalse(text(a).isEmpty());
        click(a, R.id.printcourse_title_left_btn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void g13_faqAnswersOpenAndClose() {
        CommonProblemActivity a = start(CommonProblemActivity.class);
        // The answer is found directly because it starts hidden, where shownView would not find
        // it.
        View answer = a.findViewById(R.id.tv_test_a);
        assertEquals(View.GONE, answer.getVisibility());
        click(a, R.id.line_problema);
        assertEquals(View.VISIBLE, answer.getVisibility());
        // A second click on the same question hides its answer again.
        click(a, R.id.line_problema);
        assertEquals(View.GONE, answer.getVisibility());
    }
}
