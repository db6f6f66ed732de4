/*
 * Robolectric tests of the message screens and push handling, run on a tall screen so each list
 * lays out all its rows as children. pushed adds a message to the backend's list and delivers the
 * matching push through JPushInterface. That keeps the lists, which load from the backend, in step
 * with the local store and the News statuses, which come from pushes. rows and tap read and click
 * list rows by their visible text after idling the main looper. The counter under "allnews" in
 * shared preferences and the HN_MESSAGES table are checked after each push. The last test follows
 * MyService's repeating alarm through AlarmReceiver.
 */
package com.daltalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daltalia.AppTestBase;
import com.daltalia.app.MyApp;
import com.daltalia.db.DataBaseTool;
import com.daltalia.db.News;
import com.daltalia.fragment.mymessage.AllMessageListFragment;
import com.daltalia.fragment.mymessage.BaseMyMessageListFragment;
import com.daltalia.fragment.mymessage.OrderFormMessageListFragment;
import com.daltalia.fragment.mymessage.SystemMessageListFragment;
import com.daltalia.model.MessageTableInfo;
import com.daltalia.receiver.AlarmReceiver;
import com.daltalia.receiver.MyService;
import com.daltalia.utils.Tool;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechSynthesizer;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import q.rorbin.badgeview.QBadgeView;

/** Jobs J1–J4: my messages, receiving a push, opening a notification, keeping push alive. */
@Config(qualifiers = "w400dp-h3000dp")
public class MessageJobsTest extends AppTestBase {

    /**
     * The notification id is fixed at 7. The extra is raw JSON text that the receiver parses.
     */
    private static Bundle push(String title, String alert, String extra) {
        Bundle b = new Bundle();
        b.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        b.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        b.putString(JPushInterface.EXTRA_ALERT, alert);
        b.putString(JPushInterface.EXTRA_EXTRA, extra);
        return b;
    }

    /** The server keeps the message it pushes; the push then arrives through the JPush stand-in. */
    private void pushed(String id, String titleType, String title, String content, String orderId) {
        // today 09:00 plus a second per id: newer than the seed's messages (today 08:30 at the latest), later ids newer
        long t = LocalDate.now().atTime(9, 0, Integer.parseInt(id) % 60).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JsonObject m = new JsonObject();
        m.addProperty("messageId", id);
        m.addProperty("titleType", titleType);
        m.addProperty("title", title);
        m.addProperty("content", content);
        // Worked example: id "901" gives 901 % 60 = 1, so today 09:00:01 in the default zone. The
        // push extra below carries the same instant as epoch milliseconds.
        m.addProperty("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)));
        // Non-order messages get an empty remark and an empty extrasParameter. Order messages
        // carry their retailOrderId in both.
        m.addProperty("remark", orderId == null ? "" : orderId);
        m.addProperty("extrasParameter", orderId == null ? "" : "{\"retailOrderId\":\"" + orderId + "\",\"message\":0}");
        state().messages(PHONE).add(m);
        // retailOrderId is added only for order messages. The push-rules test leaves it out to
        // show such a push is not stored.
        String extra = "{\"createdTime\":\"" + t + "\",\"messageId\":\"" + id + "\",\"messageType\":\"TEXT\",\"sendType\":\"2\",\"titleType\":\""
                + titleType + "\"" + (orderId == null ? "" : ",\"retailOrderId\":\"" + orderId + "\"") + "}";
        // deliver returns true when the push is accepted. After stopPush it returns false.
        assertTrue(JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, push(title, content, extra)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int status(String messageId) {
        // Takes the first News row with this id and throws if there is none. The tests read 0 as
        // unread, 1 as read and -1 as deleted.
        return DataSupport.where("messageId = ?", messageId).find(News.class).get(0).getStatus();
    }

    private static <T extends Fragment> T page(MyMessageActivity a, Class<T> cls) {
        // The three lists are child fragments of the fragment in main_content_fl.
        Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        for (Fragment f : host.getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The rows the list shows, one text per row. */
    private static List<String> rows(BaseMyMessageListFragment f) {
        // Idling first lets pending adapter updates land before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> l = new ArrayList<>();
        ListView lv = f.xlv_content;
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Only views with a tv_title count as rows, which skips other list children. Newlines
            // are flattened so one contains() can match across lines.
            if (row.findViewById(R.id.tv_title) != null) l.add(visibleText(row).replace('\n', ' ').trim());
        }
        return l;
    }

    private static void tap(BaseMyMessageListFragment f, String text) {
        ListView lv = f.xlv_content;
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (row.findViewById(R.id.tv_title) != null && visibleText(row).contains(text)) {
                // The child index counts from the first visible row, so the adapter position adds
                // getFirstVisiblePosition().
                lv.performItemClick(row, lv.getFirstVisiblePosition() + i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private List<MessageTableInfo> stored() {
        // Reads every row of HN_MESSAGES, with no selection, as MessageTableInfo.
        return new DataBaseTool(app()).selectDataArray("HN_MESSAGES", null, null, MessageTableInfo.class, "msgid");
    }

    private static int allnews() {
        // The push counter lives in shared preferences and reads 0 when unset.
        return Tool.getIntegerFromSharedPreferences(MyApp.getInstance(), "allnews", 0);
    }

    // ---------------------------------------------------------------- J1

    @Test
    public void myMessagesListPushedAndBackendMessagesReadDeleteAndOpenTheOrder() {
        session();
        // Two pushed messages plus the backend's two seeded ones make 4 in All, 2 in orders and 2
        // in system.
        pushed("901", "0", "提现通知", "您的提现已到账", null);
        pushed("902", "1", "新订单", "李四超市下了新订单", "5002");
        MyMessageActivity a = start(MyMessageActivity.class);
        advance(400);   // the lists load 300 ms after they show
        settle();
        AllMessageListFragment all = page(a, AllMessageListFragment.class);
        OrderFormMessageListFragment orders = page(a, OrderFormMessageListFragment.class);
        SystemMessageListFragment system = page(a, SystemMessageListFragment.class);
        settle();
        waitFor("the three lists", () -> rows(all).size() == 4 && rows(orders).size() == 2 && rows(system).size() == 2);
        // Splitting with limit -1 keeps trailing pieces, so pieces minus 1 counts the occurrences
        // of the edit button: exactly one.
        assertEquals(text(a), 1, text(a).split("编辑", -1).length - 1);   // one title bar: the lists show none of their own
        List<String> r = rows(all);
        assertTrue(r.toString(), r.get(0).contains("李四超市下了新订单") && r.get(0).contains("查看详情") && r.get(1).contains("您的提现已到账")
                && r.get(2).contains("张记水果店下了新订单") && r.get(3).contains("平台将于本周日凌晨进行系统升级"));
        assertTrue(rows(orders).toString(), rows(orders).get(0).contains("李四超市") && rows(orders).get(1).contains("张记水果店"));
        assertTrue(rows(system).toString(), rows(system).get(0).contains("您的提现已到账") && rows(system).get(1).contains("系统升级"));
        // The message starts unread before it is tapped.
        assertEquals(0, status("901"));

        // read: a system message is marked read where it is tapped
        a.findViewById(R.id.rb_system_msg).performClick();
        tap(system, "您的提现已到账");
        assertEquals(1, status("901"));

        // an order message opens its order; Back returns to the lists
        a.findViewById(R.id.rb_order_msg).performClick();
        tap(orders, "李四超市");
        assertEquals(1, status("902"));
        settle();
        waitFor("order detail", () -> text(a).contains("DD5002"));
        back(a);
        assertFalse(text(a).contains("DD5002"));
        assertFalse(a.isFinishing());

        // delete: edit, pick, confirm; the message stays hidden on every reload
        a.findViewById(R.id.rb_all_msg).performClick();
        a.findViewById(R.id.title_right_btn).performClick();
        tap(all, "您的提现已到账");
        all.btn_delete.performClick();
        // Delete asks for confirmation before it acts.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确认删除?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete marks the local row -1. That mark, not the backend, keeps the message out of
        // every later reload.
        assertEquals(-1, status("901"));
        settle();
        waitFor("reload", () -> rows(all).size() == 3);
        assertEquals("删除成功", latestToast());
        assertFalse(rows(all).toString().contains("您的提现已到账"));
        a.findViewById(R.id.rb_system_msg).performClick();
        // Switching tabs triggers the 300 ms delayed load again, so 400 ms passes it.
        advance(400);
        settle();
        waitFor("system reload", () -> rows(system).size() == 1);
        // Back on the lists themselves, with no order open, finishes the activity.
        back(a);
        assertTrue(a.isFinishing());
    }

    /** Pulls the list down from its top far enough to refresh, as a finger does. */
    private static void pullDown(ListView lv) {
        // Down at y=100, then five moves of 80 px every 20 ms down to y=500, then up at 120 ms: a
        // 400 px pull.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 100 + i * 80, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    @Test
    public void pullToRefreshWithNoMessagesLeftEndsAndEmptiesTheLists() {
        session();
        MyMessageActivity a = start(MyMessageActivity.class);
        advance(400);   // the lists load 300 ms after they show
        settle();
        AllMessageListFragment all = page(a, AllMessageListFragment.class);
        OrderFormMessageListFragment orders = page(a, OrderFormMessageListFragment.class);
        settle();
        waitFor("the lists", () -> !rows(all).isEmpty() && !rows(orders).isEmpty());
        JsonArray messages = state().messages(PHONE);
        while (messages.size() > 0) messages.remove(0);   // the backend has no messages any more
        for (BaseMyMessageListFragment f : Arrays.asList(all, orders)) {
            pullDown(f.xlv_content);
            // The flag and the "refreshing" header are on right after release. Settling ends the
            // refresh.
            assertTrue(f.isPullRefleshing);
            assertTrue(visibleText(f.xlv_content).contains("正在刷新"));
            settle();
            assertFalse("the refresh ends", f.isPullRefleshing);
            assertFalse(visibleText(f.xlv_content).contains("正在刷新"));
            assertEquals(new ArrayList<String>(), rows(f));
        }
    }

    // ---------------------------------------------------------------- J2

    @Test
    public void aPushIsStoredCountedAndSpoken() {
        session();
        PersonalCenterActivity pc = start(PersonalCenterActivity.class);
        pushed("901", "0", "提现通知", "您的提现已到账", null);
        // Each accepted push speaks its alert text.
        assertEquals("您的提现已到账", SpeechSynthesizer.getLastSpokenText());
        pushed("902", "1", "新订单", "李四超市下了新订单", "5002");
        assertEquals("李四超市下了新订单", SpeechSynthesizer.getLastSpokenText());
        // Two pushes make the counter 2, and the badge shows the same number.
        assertEquals(2, allnews());
        assertEquals("2", badge(pc).getBadgeText());
        List<MessageTableInfo> rows = stored();
        assertEquals(2, rows.size());
        // Fields are uid, msgid, msgType, title, content and orderFormId. uid 2001 comes from
        // session(), and a system message has a null order id.
        assertEquals("2001|901|0|提现通知|您的提现已到账|null", line(rows.get(0)));
        assertEquals("2001|902|1|新订单|李四超市下了新订单|5002", line(rows.get(1)));
    }

    private static String line(MessageTableInfo m) {
        return m.uid + "|" + m.msgid + "|" + m.msgType + "|" + m.title + "|" + m.content + "|" + m.orderFormId;
    }

    private static QBadgeView badge(Activity a) {
        ViewGroup box = (ViewGroup) a.findViewById(R.id.tv_newscount).getParent();
        for (int i = 0; i < box.getChildCount(); i++) if (box.getChildAt(i) instanceof QBadgeView) return (QBadgeView) box.getChildAt(i);
        throw new AssertionError("no badge");
    }

    @Test
    public void pushRulesWhatIsStoredSpokenAndCounted() {
        session();
        // Store status "3" before the approval push. The push's alert text sets it to "1".
        MyApp.getInstance().storeInfo.status = "3";
        String before = SpeechSynthesizer.getLastSpokenText();
        // the approval notice opens the store and is not spoken
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("审核", "恭喜你，帐号已通过审核", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", MyApp.getInstance().storeInfo.status);
        assertEquals(before, SpeechSynthesizer.getLastSpokenText());
        // The approval notice still counts: 1.
        assertEquals(1, allnews());
        // without messageType, of another type, or an order without its order id: counted, not stored
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("a", "a", "{\"titleType\":\"0\",\"messageId\":\"1\",\"createdTime\":\"1\",\"sendType\":\"2\"}"));
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("b", "b", "{\"messageType\":\"TEXT\",\"titleType\":\"2\",\"messageId\":\"2\",\"createdTime\":\"1\",\"sendType\":\"2\"}"));
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("c", "c", "{\"messageType\":\"TEXT\",\"titleType\":\"1\",\"messageId\":\"3\",\"createdTime\":\"1\",\"sendType\":\"2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, allnews());
        assertEquals(0, stored().size());
        // the same message twice is stored once
        pushed("905", "0", "通知", "第一次", null);
        pushed("905", "0", "通知", "第二次", null);
        assertEquals(1, stored().size());
        // The second push with id 905 replaces the first row's content instead of adding a row.
        assertEquals("第二次", stored().get(0).content);
        // logged out: counted, nothing stored
        MyApp.getInstance().clearData();
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("d", "d", "{\"messageType\":\"TEXT\",\"titleType\":\"0\",\"messageId\":\"906\",\"createdTime\":\"1\",\"sendType\":\"2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // 4, plus the two pushes of 905, plus this logged-out one, makes 7. The store still holds
        // only 905.
        assertEquals(7, allnews());
        assertEquals(1, stored().size());
        // a stopped push delivers nothing
        JPushInterface.stopPush(app());
        // A stopped push is refused, and the counter stays 7.
        assertFalse(JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_RECEIVED, push("e", "e", "")));
        assertEquals(7, allnews());
    }

    // ---------------------------------------------------------------- J3

    @Test
    public void openingANotificationOpensTheAppAndFinishesTheOthers() {
        session();
        MyMessageActivity messages = start(MyMessageActivity.class);
        pushed("901", "0", "提现通知", "您的提现已到账", null);
        assertEquals(1, allnews());
        // Opening a notification starts LoadRNActivity in a new task, finishes the open screens,
        // and leaves the counter at 1.
        JPushInterface.deliver(app(), JPushInterface.ACTION_NOTIFICATION_OPENED, push("提现通知", "您的提现已到账", ""));
        Intent open = waitForStart(LoadRNActivity.class);
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(messages.isFinishing());
        assertEquals(1, allnews());
    }

    // ---------------------------------------------------------------- J4

    @Test
    public void theServiceKeepsARepeatingAlarmThatResumesPush() throws Exception {
        // App start has already started MyService, so the next started service is it.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        // Creating the service and sending one start command (flags 0, startId 1) schedules the
        // alarm.
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm repeats every 3000 ms on elapsed real time and wakes the device.
        assertEquals(3000, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("repeating", fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // logged out: the alarm only re-arms the service
        JPushInterface.stopPush(app());
        // Firing the alarm's intent sends "repeating" to AlarmReceiver, which only restarts
        // MyService while logged out.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(JPushInterface.isPushStopped(app()));
        // logged in: a stopped push is resumed
        login();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(JPushInterface.isPushStopped(app()));
    }
}
