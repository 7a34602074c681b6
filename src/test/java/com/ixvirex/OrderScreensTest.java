/*
 * Covers booking an order for later, the booking form's checks, the in-progress order screen,
 * rating an order and the order record list. The accepted helper creates each order through the
 * app's own HTTP manager and has it accepted on the server, and the tests later rate orders
 * through post. The picker tests drive real DatePicker and TimePicker dialogs, turning the time
 * wheels with touch events and then running the main looper so scrolling and posted work finish
 * before the assertions.
 */
package com.ixvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvirex.data.pref.UserPrefManager;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.entry.KdOrderInfo;
import com.ixvirex.ui.CommentActivity;
import com.ixvirex.ui.FragmentOrder;
import com.ixvirex.ui.MyOrderListActivity;
import com.ixvirex.ui.OrderActivity;
import com.ixvirex.ui.OrderListActivity;
import com.ixvirex.ui.ShowPicActivity;
import com.ixvirex.ui.UserProActivity;
import com.ixvirex.ui.help.MyDatePicker;
import com.ixvirex.ui.help.MyTimePicker;
import com.ixvirex.ui.pulltorefresh.PullToRefreshListView;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.valterel.kdapp.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderScreensTest extends AppTestBase {

    private static final String ADDR = "北京市东城区东单北大街1号";

    @Test
    public void bookForLater() throws Exception {
        KDUserInfo u = loggedIn();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // The address is filled in asynchronously from the given location, so the test waits for
        // it and then uses whatever text appeared.
        locate(39.9087, 116.3975, ADDR);
        waitFor(() -> text(main, R.id.et_place).length() > 0);
        String addr = text(main, R.id.et_place);
        main.findViewById(R.id.tv_order).performClick();
        // The later-booking button starts OrderActivity, and the KdOrderInfo it passes carries the
        // address found above.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(addr, ((KdOrderInfo) started.getSerializableExtra(OrderActivity.key)).orderAddr);
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, started).setup().get();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        String today = text(order, R.id.tv_order_date);
        order.findViewById(R.id.tv_order_date).performClick();
        MyDatePicker date = (MyDatePicker) ShadowDialog.getLatestDialog();
        // A date in the past is rejected as soon as the picker changes, with a toast; confirming
        // afterwards leaves the shown date as it was.
        date.getDatePicker().updateDate(year - 1, 0, 1);
        assertEquals("请设置正确的时间", ShadowToast.getTextOfLatestToast());
        confirm(date);
        assertEquals(today, text(order, R.id.tv_order_date));
        order.findViewById(R.id.tv_order_date).performClick();
        date = (MyDatePicker) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(year + 1, 2, 7);
        confirm(date);
        // DatePicker months count from 0, so month 2 is shown as 3, and the shown date has no zero
        // padding.
        assertEquals((year + 1) + "-3-7", text(order, R.id.tv_order_date));

        order.findViewById(R.id.tv_order_time).performClick();
        MyTimePicker time = (MyTimePicker) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) time.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        // Two taps on the hour wheel and one on the minute wheel each move forward one step. When
        // the minute wraps to 0, the hour moves one more step, so 10:59 becomes 13:0 and 23:20
        // becomes 1:21.
        int min = (picker.getMinute() + 1) % 60;
        int hour = (picker.getHour() + 2 + (min == 0 ? 1 : 0)) % 24;
        tapLowerPart(time, "hour");
        tapLowerPart(time, "hour");
        tapLowerPart(time, "minute");
        confirm(time);
        assertEquals(hour + ":" + min, text(order, R.id.tv_order_time));
        pickFirstType(order);

        order.findViewById(R.id.tv_order_it).performClick();
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        Intent result = shadowOf(order).getResultIntent();
        KdOrderInfo info = (KdOrderInfo) result.getSerializableExtra(OrderActivity.key);
        // A booked order is marked with from 2, which the server later stores as take_from 2.
        assertEquals(2, info.from);
        assertEquals((year + 1) + "-3-7 " + hour + ":" + min, info.orderDate);
        assertEquals("快递", info.cardType);

        // Hands the form's result back to MainActivity as if OrderActivity had returned; that
        // places the call.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        waitForToast("呼叫成功");
        JSONObject item = new JSONObject(post("get_my_items", "uid", u.uid, "take_from", "2"))
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals(addr, item.getString("trade_addr"));
        // The server keeps the date zero-padded, unlike the screen's text, so the same hour and
        // minute are formatted again here.
        assertEquals(String.format("%d-03-07 %02d:%02d", year + 1, hour, min), item.getString("trade_date"));
        assertEquals(2, item.getInt("take_from"));
        post("cancel_car", "uid", u.uid, "ord_id", "" + UserPrefManager.getPrefLong("itemid", 0));
        c.pause().stop().destroy();
    }

    @Test
    public void bookingFormRefusesMissingTypeThenPlace() throws Exception {
        // An empty KdOrderInfo gives the form no address, so the place check can be reached.
        Intent it = new Intent(app(), OrderActivity.class).putExtra(OrderActivity.key, new KdOrderInfo());
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, it).setup().get();
        order.findViewById(R.id.tv_order_it).performClick();
        assertEquals("请先选服务类型！", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.tv_order_card_type).performClick();
        // Confirming the type dialog without tapping a row leaves the type unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Clears the earlier identical toast, so the next assertion can only pass on a new one.
        ShadowToast.reset();
        order.findViewById(R.id.tv_order_it).performClick();
        assertEquals("请先选服务类型！", ShadowToast.getTextOfLatestToast());
        pickFirstType(order);
        order.findViewById(R.id.tv_order_it).performClick();
        assertEquals("请输入交易地点！", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
    }

    @Test
    public void orderInProgress() throws Exception {
        KDUserInfo u = loggedIn();
        MyOrderListActivity none = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        // With no order, the empty layout is shown and the order view stays hidden.
        waitFor(() -> none.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.rootv).getVisibility());

        JSONObject item = accepted(u.uid, "");
        MyOrderListActivity a = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.rootv).getVisibility() == View.VISIBLE);
        assertEquals("交易地点：" + ADDR, text(a, R.id.tv_ord_place));
        assertEquals("名称：" + item.getString("uname"), text(a, R.id.tv_ord_uname));
        // Finishing opens the rating screen for this order's item_id.
        a.findViewById(R.id.tv_finish).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.getString("item_id"), next.getStringExtra("item_id"));
        post("comment", "uid", u.uid, "item_id", item.getString("item_id"), "comment", "1");
    }

    @Test
    public void rateAnOrder() throws Exception {
        KDUserInfo u = loggedIn();
        String id = accepted(u.uid, "").getString("item_id");
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class,
                new Intent(app(), CommentActivity.class).putExtra("item_id", id)).setup().get();
        // Finishing without a rating is refused with a toast.
        a.findViewById(R.id.include_more_tv).performClick();
        assertEquals("需要评价才可以完成！", ShadowToast.getTextOfLatestToast());
        // The ratings are single-choice: the last tap is selected and the others are cleared.
        a.findViewById(R.id.tv_soso).performClick();
        a.findViewById(R.id.tv_good).performClick();
        assertTrue(a.findViewById(R.id.tv_good).isSelected());
        assertFalse(a.findViewById(R.id.tv_soso).isSelected() || a.findViewById(R.id.tv_not_good).isSelected());
        a.findViewById(R.id.include_more_tv).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject item = new JSONObject(post("get_my_items", "uid", u.uid, "take_from", "1"))
                .getJSONObject("data").getJSONArray("items").getJSONObject(0);
        // After a good rating, the server shows trade status 4 and comment 1.
        assertEquals(4, item.getInt("trade_status"));
        assertEquals(1, item.getInt("comment"));
    }

    @Test
    public void orderRecords() throws Exception {
        KDUserInfo u = loggedIn();
        File pic = File.createTempFile("kdpic", ".jpg");
        // A three-byte temp file is sent as the order's picture.
        Files.write(pic.toPath(), new byte[] {1, 2, 3});
        JSONObject done = accepted(u.uid, pic.getPath());
        post("comment", "uid", u.uid, "item_id", done.getString("item_id"), "comment", "1");

        UserProActivity pro = Robolectric.buildActivity(UserProActivity.class).setup().get();
        pro.findViewById(R.id.item_record).performClick();
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                shadowOf(pro).getNextStartedActivity()).setup().get();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.order_frame) instanceof FragmentOrder);
        PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.fragment_list);
        // The adapter counts two rows besides the orders, so one order gives 3 and row 1 is that
        // order; the count of 4 after the second order bears this out.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("交易地点：" + ADDR, text(row, R.id.item_order_addr));
        assertEquals("名称：" + done.getString("uname"), text(row, R.id.item_driver_name));
        assertEquals("状态：完成", text(row, R.id.item_driver_status));
        row.findViewById(R.id.item_order_pic).performClick();
        Intent show = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), show.getComponent().getClassName());
        // The picture screen gets the kdapp.host system property joined with the server's pic
        // path.
        assertEquals(System.getProperty("kdapp.host") + "/" + done.getString("pic"), show.getStringExtra("pic"));

        String ongoing = accepted(u.uid, "").getString("item_id");
        lv.startRefreshing();
        waitFor(() -> lv.getAdapter().getCount() == 4);
        // Row 1 now holds the new, unrated order.
        assertEquals("状态：进行中", text(lv.getAdapter().getView(1, null, lv), R.id.item_driver_status));
        post("comment", "uid", u.uid, "item_id", ongoing, "comment", "2");

        list.findViewById(R.id.tab_pre).performClick();
        // This user has no orders under the other tab, so switching to it gives the empty-list
        // toast and moves the selection.
        waitForToast("暂无订单记录！");
        assertTrue(list.findViewById(R.id.tab_pre).isSelected());
        assertFalse(list.findViewById(R.id.tab_take).isSelected());
    }

    /** An order of this user, accepted on the server; answers its item (item_id, uname, pic). */
    private static JSONObject accepted(String uid, String pic) throws Exception {
        // A one-element array lets the anonymous callback store the answer from inside.
        ResultData[] r = {null};
        // Network errors are ignored, so on failure r[0] stays null and the waitFor below never
        // sees an answer.
        app().getHttpManager().callCard(new UICallBack() {
            @Override
            public void onNetError(int code, String msg, int extra, int token) {
            }

            @Override
            public void onSuccessful(ResultData data, int extra, int token) {
                r[0] = data;
            }
        }, uid, ADDR, "", pic, "", "快递,搬家,代驾,货运,出租", 1, 0, 1);
        waitFor(() -> r[0] != null);
        String id = new JSONObject(r[0].getDataStr()).getJSONObject("data").getString("ord_id");
        // The order is accepted under the same uid that placed it.
        assertTrue(post("accept_car", "uid", uid, "ord_id", id).contains("\"success\":true"));
        return new JSONObject(post("get_my_take_car", "uid", uid, "ord_id", id)).getJSONObject("data").getJSONObject("item");
    }

    private static void pickFirstType(Activity a) {
        a.findViewById(R.id.tv_order_card_type).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView types = (ListView) d.findViewById(R.id.card_type_list);
        // Taps a row built by the adapter rather than one laid out in the list, so no layout wait
        // is needed; the selection therefore comes from the row's own click listener.
        types.getAdapter().getView(0, null, types).performClick();
        d.findViewById(R.id.positiveButton).performClick();
        assertEquals("快递", text(a.findViewById(android.R.id.content), R.id.tv_order_card_type));
    }

    /** A finger's tap on the lower part of one of the picker's wheels, whose scroll then runs out. */
    private static void tapLowerPart(Dialog d, String wheelName) {
        // Runs the pending layout so the wheel has a real width and height before the tap position
        // is worked out.
        shadowOf(Looper.getMainLooper()).idle();    // the dialog's layout
        View wheel = d.findViewById(Resources.getSystem().getIdentifier(wheelName, "id", "android"));
        // Picks the horizontal middle at five-sixths of the height, below the centre line of the
        // wheel.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() * 5 / 6f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Each pass lets one second of main-looper time run and then advances the scroller, so the
        // fling and the snap to a value both finish.
        for (int i = 0; i < 3; i++) {    // the fling, then the adjustment to the middle
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            wheel.computeScroll();
        }
    }

    private static void confirm(android.app.AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button posted, so the caller's assertions see the updated text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        // Searches inside the content view, the same lookup the View overload uses for list rows.
        return text(a.findViewById(android.R.id.content), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
