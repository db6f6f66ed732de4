/*
 * Robolectric tests drive the order screen, its order detail and the summary, discount, sales and
 * income screens against a stub backend, and check what they show against expectations computed
 * from that backend's own JSON. orders, order and product read the stub's lists through state();
 * str and num turn JSON fields into nullable text and numbers, and money recomputes what a buyer
 * owes from them. orderScreen must run first in each order test: it opens the session and returns
 * only once all four status tabs have adapters. tab, openDetail and popupEntry then navigate
 * within that same activity. Dialogs and delayed loads are flushed with idle, advance and settle
 * before their results are read.
 */
package com.daltalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.fragment.orderform.AddDiscountFragment;
import com.daltalia.fragment.orderform.ChildOrderFormFragment;
import com.daltalia.fragment.orderform.ConfirmedOrderFragment;
import com.daltalia.fragment.orderform.OrderFormDetailFragment;
import com.daltalia.fragment.orderform.SingletonFragment;
import com.daltalia.fragment.orderform.SummaryFragment;
import com.daltalia.fragment.profit.ProfitFragment;
import com.daltalia.main.SalesSum.SalesSumActivity;
import com.daltalia.model.OrderFormBigInfo;
import com.daltalia.model.OrderFormInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs E1–E7, F1–F2: order tabs, detail, finishing sorting, weights, summaries, discounts, profit, income history. */
@Config(qualifiers = "w400dp-h3000dp")   // tall enough to lay out every row of the lists
public class OrderJobsTest extends AppTestBase {

    // ------------------------------------------------------------ helpers

    private List<JsonObject> orders(String... statuses) {
        // Keeps the orders whose status is one of the given codes and sorts them newest first by
        // comparing createdTime as plain strings, which matches time order only while every
        // timestamp has the same fixed-width format.
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : state().orders(PHONE))
            if (Arrays.asList(statuses).contains(e.getAsJsonObject().get("status").getAsString())) l.add(e.getAsJsonObject());
        l.sort((a, b) -> b.get("createdTime").getAsString().compareTo(a.get("createdTime").getAsString()));
        return l;
    }

    /**
     * Maps list entries to retailOrderId so that a tab's list of OrderFormInfo and a list of
     * backend JSON can be compared with assertEquals; any other element type fails with a
     * ClassCastException.
     */
    private List<String> ids(List<?> l) {
        List<String> r = new ArrayList<>();
        for (Object o : l) r.add(o instanceof OrderFormInfo ? ((OrderFormInfo) o).retailOrderId : ((JsonObject) o).get("retailOrderId").getAsString());
        return r;
    }

    /**
     * Returns the stub's own JSON object rather than a copy, so reading it after an action sees
     * the backend's new state, and changing it changes what the backend later serves; returns null
     * when no order has the id.
     */
    private JsonObject order(String id) {
        for (JsonElement e : state().orders(PHONE)) if (e.getAsJsonObject().get("retailOrderId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The order as the backend serves it to the detail screen. */
    private JsonObject view(String id) {
        // Sends the current token and the logged-in store's supplyStoreId, so it works only after
        // session() has filled both; each call fetches the order afresh.
        return post("/order/saleOrderInfo.do", MyApp.getInstance().token, "retailOrderId", id,
                "supplyStoreId", MyApp.getInstance().storeInfo.supplyStoreId).getAsJsonObject("obj");
    }

    private static String str(JsonObject o, String k) {
        // Treats a missing key, a JSON null and an empty string alike as absent (null), so callers
        // can fall back to another field.
        return o.has(k) && !o.get(k).isJsonNull() && !o.get(k).getAsString().isEmpty() ? o.get(k).getAsString() : null;
    }

    private static double num(JsonObject o, String k) {
        // Absent fields count as 0, e.g. a line with no rebateMoney subtracts nothing; present
        // text that is not a number throws NumberFormatException.
        return str(o, k) == null ? 0 : Double.parseDouble(str(o, k));
    }

    private JsonObject product(String id) {
        for (JsonElement e : state().products(PHONE)) if (e.getAsJsonObject().get("supplyProductId").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The money a buyer owes for an order: price x pieces (or weight for unit "2"), less rebates and the deduction. */
    private double money(JsonObject o) {
        // Starts from the negated deductSallerMoney and adds each line's price times quantity less
        // its rebateMoney. The unit comes from the line, or else from its product. Unit "2" uses
        // bookWeight; any other unit uses actualPiece when set and bookPiece otherwise. Example:
        // deduction 1 and one line at price 5 with bookPiece 3 and rebate 2 give -1 + 15 - 2 = 12.
        double m = -num(o, "deductSallerMoney");
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            String unit = str(it, "saleUnit") != null ? str(it, "saleUnit") : str(product(str(it, "supplyProductId")), "saleUnit");
            double qty = "2".equals(unit) ? num(it, "bookWeight") : str(it, "actualPiece") != null ? num(it, "actualPiece") : num(it, "bookPiece");
            m += num(it, "price") * qty - num(it, "rebateMoney");
        }
        return m;
    }

    private static String two(double v) {
        // Locale.US fixes the decimal point whatever the JVM's default locale is; the value is
        // rounded half-up, e.g. 3.456 becomes "3.46".
        return String.format(Locale.US, "%.2f", v);
    }

    private static String day(String dateTime) {
        // Keeps the first ten characters, the yyyy-MM-dd date part of a timestamp; shorter input
        // throws.
        return dateTime.substring(0, 10);
    }

    /** The order screen with all four tabs loaded. */
    private OrderFormActivity orderScreen() {
        session();
        OrderFormActivity a = start(OrderFormActivity.class);
        settle();
        // A failure here names the tab whose adapter was never set, before any test reads that
        // tab's li_content.
        for (int i = 0; i < 4; i++) assertNotNull("tab " + i, tab(a, i).contentAdapter);
        return a;
    }

    private ChildOrderFormFragment tab(OrderFormActivity a, int i) {
        // Looks the tab up by position through the pager's adapter; positions 0 to 3 are the four
        // status tabs.
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_content);
        return (ChildOrderFormFragment) ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
    }

    /** Taps the order in a tab (the list's first row is its pull header) and waits for its detail. */
    private OrderFormDetailFragment openDetail(OrderFormActivity a, int tab, String id) {
        ChildOrderFormFragment t = tab(a, tab);
        // Adds one to the list index because row 0 is the pull header; an id missing from the tab
        // gives index -1 and so clicks the header.
        t.xlv_content.performItemClick(null, ids(t.li_content).indexOf(id) + 1, 0);
        return detail(a, id);
    }

    private OrderFormDetailFragment detail(FragmentActivity a, String id) {
        OrderFormDetailFragment d = (OrderFormDetailFragment) shownFragment(a);
        advance(300);   // the detail loads 300 ms after it shows
        settle();
        // The detail's text must contain the order's orderCode, which shows that the detail on
        // screen belongs to the requested id.
        assertTrue(visibleText(d.getView()).contains(order(id).get("orderCode").getAsString()));
        return d;
    }

    private View popupEntry(OrderFormActivity a, int id) {
        a.findViewById(R.id.title_right_btn).performClick();
        // The title's right button opens a popup menu, and the entry is looked up inside the
        // latest popup Robolectric recorded.
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        return p.getContentView().findViewById(id);
    }

    private void clickDialogButton(int which) {
        // Runs pending main-looper work so that a dialog posted by the last click is showing
        // before it is fetched and its button pressed.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
    }

    // ------------------------------------------------------------ E1

    @Test
    public void tabsListTheStoresOrdersByStatus() {
        OrderFormActivity a = orderScreen();
        // Tab order does not follow status order: tab 0 holds status 0, tab 1 status 2, tab 2
        // status 1, and tab 3 both 3 and 6.
        String[][] statuses = {{"0"}, {"2"}, {"1"}, {"3", "6"}};
        for (int i = 0; i < 4; i++) assertEquals("tab " + i, ids(orders(statuses[i])), ids(tab(a, i).li_content));
        String shown = visibleText(tab(a, 0).getView());
        // Each new order's number is shown with its label prefix in the first tab.
        for (JsonObject o : orders("0")) assertTrue(shown, shown.contains("订单号：" + o.get("orderCode").getAsString()));
        a.findViewById(R.id.rb_historyCombination).performClick();
        // The history radio button moves the pager to the last tab, index 3.
        assertEquals(3, ((ViewPager) a.findViewById(R.id.vp_content)).getCurrentItem());

        MyApp.getInstance().storeInfo.status = "";   // a store with no status yet: a pull to refresh still ends
        tab(a, 1).onRefresh();
        assertFalse(tab(a, 1).isPullRefleshing);
    }

    @Test
    public void tabsLoadTheirOrdersTenAtATime() {
        JsonObject seedOrder = orders("0").get(0);
        // Eleven copies of the first new order, each with its own id and code, push status 0 past
        // ten orders so that a second page is needed.
        for (int i = 0; i < 11; i++) {
            JsonObject o = seedOrder.deepCopy();
            o.addProperty("retailOrderId", "61" + i);
            o.addProperty("orderCode", "DD61" + i);
            state().orders(PHONE).add(o);
        }
        OrderFormActivity a = orderScreen();
        ChildOrderFormFragment t = tab(a, 0);
        // Only the first ten arrive on the initial load.
        assertEquals(10, t.li_content.size());
        t.onLoadMore();
        settle();
        // onLoadMore completes later, so the test polls until the list grows past the first page
        // and then expects every status 0 order, newest first.
        waitFor("second page", () -> t.li_content.size() > 10);
        assertEquals(ids(orders("0")), ids(t.li_content));
    }

    // ------------------------------------------------------------ E2

    @Test
    public void detailShowsLinesAndFeesAndFinishingSortingMovesTheOrderOn() {
        OrderFormActivity a = orderScreen();
        JsonObject o = orders("0").get(0);
        String id = o.get("retailOrderId").getAsString();
        OrderFormDetailFragment d = openDetail(a, 0, id);
        String shown = visibleText(d.getView());
        // The status label shown for a status 0 order.
        assertTrue(shown, shown.contains("新订单"));
        for (JsonElement e : o.getAsJsonArray("items"))
            assertTrue(shown, shown.contains(product(str(e.getAsJsonObject(), "supplyProductId")).get("productName").getAsString()));
        for (JsonElement e : o.getAsJsonArray("feeList"))
            assertTrue(shown, shown.contains(e.getAsJsonObject().get("name").getAsString() + "\n¥" + e.getAsJsonObject().get("money").getAsString()));
        // money(o) is a double joined into text, so the screen must show e.g. "¥12.0", not
        // "¥12.00".
        assertTrue(shown, shown.contains("合计：\n¥" + money(o)));

        a.findViewById(R.id.btn_finish).performClick();
        // Confirming finishes sorting: the backend status becomes 2, the order moves from the
        // first tab to the second, and the detail closes.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("2", order(id).get("status").getAsString());
        assertTrue(ids(tab(a, 1).li_content).contains(id));
        assertFalse(ids(tab(a, 0).li_content).contains(id));
        assertFalse(shownFragment(a) instanceof OrderFormDetailFragment);
    }

    @Test
    public void finishingSortingCancelledOrRefusedChangesNothing() {
        OrderFormActivity a = orderScreen();
        String id = orders("0").get(0).get("retailOrderId").getAsString();
        OrderFormDetailFragment d = openDetail(a, 0, id);
        a.findViewById(R.id.btn_finish).performClick();
        // Cancelling sends nothing, so the status is still 0 without any settling.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", order(id).get("status").getAsString());

        order(id).addProperty("status", "2");   // sorted meanwhile on another device
        // With the backend already at status 2, confirming is refused with a toast, the detail
        // stays open, and the first tab still lists the order because nothing reloaded it.
        a.findViewById(R.id.btn_finish).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("该订单不是新订单，不能完成分拣", latestToast());
        assertTrue(shownFragment(a) == d);
        assertTrue(ids(tab(a, 0).li_content).contains(id));
    }

    @Test
    public void callTheBuyerAndGoBackToTheList() {
        OrderFormActivity a = orderScreen();
        String id = orders("1").get(0).get("retailOrderId").getAsString();
        OrderFormDetailFragment d = openDetail(a, 2, id);
        // The call button asks for confirmation in a dialog; its affirm button starts an
        // ACTION_CALL intent for the phone the backend serves for this order.
        d.getView().findViewById(R.id.call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + view(id).get("phone").getAsString(), call.getDataString());

        // The first back closes only the detail and shows the third tab again; the second back
        // finishes the activity.
        back(a);
        assertFalse(shownFragment(a) instanceof OrderFormDetailFragment);
        assertFalse(a.isFinishing());
        assertTrue(visibleText(tab(a, 2).getView()).contains(order(id).get("orderCode").getAsString()));
        back(a);
        assertTrue(a.isFinishing());
    }

    // ------------------------------------------------------------ E3

    @Test
    public void weighingRecordsOfAShippedOrder() {
        product("3001").addProperty("localityName", "");   // no origin: the name is product|level
        OrderFormActivity a = orderScreen();
        JsonObject o = orders("1").get(0);
        OrderFormDetailFragment d = openDetail(a, 2, o.get("retailOrderId").getAsString());
        // On a shipped (status 1) order, the shipping weight entry opens the weighing records.
        d.getView().findViewById(R.id.shippingWeight).performClick();
        SingletonFragment f = (SingletonFragment) shownFragment(a);
        settle();
        String shown = visibleText(f.getView());
        // For each line, the piece count shown equals the number of recorded weights, and each
        // weight appears with its unit suffix.
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            assertTrue(shown, shown.contains("件数\n" + it.getAsJsonArray("weights").size() + "\n"));
            for (JsonElement w : it.getAsJsonArray("weights")) assertTrue(shown, shown.contains(w.getAsString() + "斤"));
        }
        assertTrue(shown, shown.contains("红富士苹果|一级"));
    }

    // ------------------------------------------------------------ E4

    @Test
    public void sortingSummaryAddsUpTheNewOrders() {
        product("3001").addProperty("localityName", "");   // no origin: the name is product|level
        OrderFormActivity a = orderScreen();
        // The first tab's summary button opens a summary of the status 0 orders.
        tab(a, 0).getView().findViewById(R.id.summary).performClick();
        SummaryFragment f = (SummaryFragment) shownFragment(a);
        Map<String, Double> pieces = new TreeMap<>();
        // Sums bookPiece per product id over every status 0 order; the TreeMap merge adds up lines
        // of the same product from different orders.
        for (JsonObject o : orders("0"))
            for (JsonElement e : o.getAsJsonArray("items"))
                pieces.merge(str(e.getAsJsonObject(), "supplyProductId"), num(e.getAsJsonObject(), "bookPiece"), Double::sum);
        settle();
        String shown = visibleText(f.getView());
        // The header counts the orders still awaiting confirmation, which are the status 5 orders.
        assertTrue(shown, shown.contains("您还有" + orders("5").size() + "张待确认订单"));
        for (Map.Entry<String, Double> e : pieces.entrySet()) {
            // Splits the text at this product's number marker and cuts it at the next marker, so
            // the count is checked inside that product's row rather than anywhere on screen;
            // intValue drops the fraction, so 3.0 must show as 3.
            String row = shown.split("编号:　" + product(e.getKey()).get("productNumber").getAsString() + "\\)")[1].split("编号")[0];
            assertTrue(shown, row.contains("件数\n" + e.getValue().intValue() + "\n"));
        }
        assertTrue(shown, shown.contains("红富士苹果|一级"));
    }

    // ------------------------------------------------------------ E5

    @Test
    public void confirmedOrdersFromTheMenuOpenTheirDetail() {
        OrderFormActivity a = orderScreen();
        // The menu's order entry opens the orders awaiting confirmation, which must be exactly the
        // status 5 orders, newest first.
        popupEntry(a, R.id.tv_orderfrom).performClick();
        ConfirmedOrderFragment f = (ConfirmedOrderFragment) shownFragment(a);
        settle();
        assertEquals(ids(orders("5")), ids(f.li_content));
        // Position 1 is the first order after the pull header.
        f.xlv_content.performItemClick(null, 1, 0);
        OrderFormDetailFragment d = detail(a, f.li_content.get(0).retailOrderId);
        assertTrue(visibleText(d.getView()).contains("待确认"));
        // A pending order shows its pending label and has no finish-sorting button.
        assertEquals(View.GONE, d.getView().findViewById(R.id.btn_finish).getVisibility());
    }

    // ------------------------------------------------------------ E6

    @Test
    public void salesStatisticsAddUpPiecesPerDay() {
        OrderFormActivity a = orderScreen();
        popupEntry(a, R.id.tv_sales).performClick();
        SalesSumActivity s = follow(SalesSumActivity.class);
        settle();
        String shown = text(s);
        Map<String, Double> days = new TreeMap<>(), lines = new TreeMap<>();
        // Orders of statuses 4 and 6 are left out of the sales totals.
        for (JsonObject o : orders("0", "1", "2", "3", "5", "7", "8", "9"))
            for (JsonElement e : o.getAsJsonArray("items")) {
                String date = day(o.get("createdTime").getAsString());
                // Sums bookPiece per day and per day-and-product; the second key joins the date
                // and the product name with a line break, so the TreeMap keeps one entry per pair.
                days.merge(date, num(e.getAsJsonObject(), "bookPiece"), Double::sum);
                lines.merge(date + "\n" + product(str(e.getAsJsonObject(), "supplyProductId")).get("productName").getAsString(),
                        num(e.getAsJsonObject(), "bookPiece"), Double::sum);
            }
        for (Map.Entry<String, Double> e : days.entrySet())
            assertTrue(shown, shown.contains(e.getKey() + "\n合计: " + e.getValue().intValue()));
        for (Map.Entry<String, Double> e : lines.entrySet())
            assertTrue(shown, shown.contains(e.getKey().substring(11) + "\n" + e.getValue().intValue()));
    }

    // ------------------------------------------------------------ E7

    @Test
    public void discountLowersWhatTheBuyerPays() {
        OrderFormActivity a = orderScreen();
        JsonObject o = orders("1").get(0);
        String id = o.get("retailOrderId").getAsString();
        OrderFormDetailFragment d = openDetail(a, 2, id);
        // The discount screen is built from the backend's detail for the order, reports back to
        // the detail fragment, and is pushed on the back stack from there.
        AddDiscountFragment f = new AddDiscountFragment(new Gson().fromJson(view(id), OrderFormBigInfo.class));
        f.setDiscountCallback(d);
        d.switchContentAndAddToBackStack(f);
        shownFragment(a);
        f.getView().findViewById(R.id.confirm).performClick();
        // Confirming with an empty discount is refused with a toast.
        assertEquals("你还未填写折扣金额!", latestToast());

        // more than the line's subtotal: the discount is capped at the subtotal
        JsonObject line = view(id).getAsJsonArray("items").get(0).getAsJsonObject();
        ((EditText) f.getView().findViewById(R.id.et_discount)).setText(String.valueOf((int) num(line, "subtotal") + 100));
        // A discount larger than the line's subtotal is capped at it, so the amount to pay is
        // expectReceiveMoney minus the subtotal: 200 with a subtotal of 80 shows 120, not 20.
        assertEquals(num(view(id), "expectReceiveMoney") - num(line, "subtotal"),
                Double.parseDouble(((TextView) f.getView().findViewById(R.id.tv_paid)).getText().toString()), 0.001);

        ((EditText) f.getView().findViewById(R.id.et_discount)).setText("10");
        // A discount of 10 is confirmed, the screen returns to the detail, and the backend stores
        // rebateMoney "10.00" on the first line.
        f.getView().findViewById(R.id.confirm).performClick();
        settle();
        assertTrue(shownFragment(a) == d);
        JsonObject item = o.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("10.00", item.get("rebateMoney").getAsString());
        // o is the stub's live order, so money(o) already subtracts the new rebate; the same text
        // must appear as the detail's total and, after going back, as the third tab's received
        // amount.
        String pays = String.valueOf(money(o));
        assertTrue(visibleText(d.getView()).contains("合计：\n¥" + pays));
        back(a);
        assertTrue(visibleText(tab(a, 2).getView()).contains("实收：\n" + pays));
    }

    // ------------------------------------------------------------ F1, F2

    @Test
    public void profitAndIncomeHistoryAddUpSignedOrders() {
        session();
        HistoryIncomeActivity host = start(HistoryIncomeActivity.class);
        ProfitFragment f = new ProfitFragment();
        // HistoryIncomeActivity only hosts the profit fragment here; commitNow attaches the
        // fragment synchronously, so its view exists before settle.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.main_content_fl, f).commitNow();
        settle();
        String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
        String lastMonth = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        double y = 0, m = 0, year = 0;
        Map<String, Double> days = new TreeMap<>(), months = new TreeMap<>();
        // Income counts only status 3 orders, each dated by signTime, or by createdTime when there
        // is no signTime. The amounts are summed per day, per month, for yesterday, for the
        // current month and for the current year.
        for (JsonObject o : orders("3")) {
            String dd = day(str(o, "signTime") != null ? str(o, "signTime") : str(o, "createdTime"));
            double e = money(o);
            if (dd.equals(yesterday)) y += e;
            if (dd.startsWith(today.substring(0, 7))) m += e;
            if (dd.startsWith(today.substring(0, 4))) year += e;
            days.merge(dd, e, Double::sum);
            months.merge(dd.substring(0, 7), e, Double::sum);
        }
        String shown = visibleText(f.getView());
        assertTrue(shown, shown.contains("昨日收入（元）\n" + two(y)));
        assertTrue(shown, shown.contains("累计收入（元）\n" + two(year)));
        assertTrue(shown, shown.contains("本月收入（元）\n" + two(m)));
        for (Map.Entry<String, Double> e : days.entrySet())
            assertEquals(e.getKey(), e.getKey().startsWith(today.substring(0, 7)), shown.contains(e.getKey() + "\n收入：\n" + two(e.getValue())));

        ExpandableListView list = f.elv_content;
        // Clicking the last group, through its flat list position, is expected to expand the
        // previous month and show each of its days with its income.
        int monthGroup = list.getExpandableListAdapter().getGroupCount() - 1;
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(monthGroup)), 0);
        settle();
        String more = visibleText(f.getView());
        for (Map.Entry<String, Double> e : days.entrySet())
            if (e.getKey().startsWith(lastMonth)) assertTrue(more, more.contains(e.getKey() + "\n收入：\n" + two(e.getValue())));

        // The title's right button opens the monthly income history, where each month shows its
        // total to two decimals.
        f.titleView.findViewById(R.id.title_right_btn).performClick();
        HistoryIncomeActivity h = follow(HistoryIncomeActivity.class);
        settle();
        String history = text(h);
        for (Map.Entry<String, Double> e : months.entrySet()) assertTrue(history, history.contains(e.getKey() + "\n" + two(e.getValue())));
    }
}

