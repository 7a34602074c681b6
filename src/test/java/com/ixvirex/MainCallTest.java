/*
 * Drives the call screen through Robolectric: it types an address, picks a service type from the
 * dialog and taps call, then checks the dialogs and toasts that follow and what the server
 * recorded, reading it through post answers or by reflection on SERVER's orders list. The field m
 * always points at the latest screen built by form, and pickType acts on it, so form must come
 * first. Every screen built is also kept in launched, so the @After step can cancel its timers by
 * reflection.
 */
package com.ixvirex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.data.pref.UserPrefManager;
import com.ixvirex.ui.CallOption;
import com.ixvirex.ui.LoginActivity;
import com.valterel.kdapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MainCallTest extends AppTestBase {

    /**
     * Holds every screen built in a test, not only the last one, because some tests call form
     * twice and each screen has its own timers.
     */
    private final List<MainActivity> launched = new ArrayList<MainActivity>();
    /**
     * Replaced on each form call, so the tests and pickType act on the newest screen.
     */
    private MainActivity m;

    /** MainActivity with an address typed in and, if given, one service type picked in the dialog. */
    private MainActivity form(String type) throws Exception {
        m = Robolectric.buildActivity(MainActivity.class).setup().get();
        launched.add(m);
        ((TextView) m.findViewById(R.id.et_place)).setText("东长安街1号");
        if (type != null) {
            pickType(type);
        }
        return m;
    }

    private void pickType(String type) throws Exception {
        m.findViewById(R.id.tv_type).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.card_type_list);
        waitFor(() -> list.getChildCount() > 0);
        // The row index is the type's position in R.array.car, so this relies on the rows
        // following that array's order; a type missing from the array gives -1, getChildAt returns
        // null and the click throws a NullPointerException.
        list.getChildAt(Arrays.asList(m.getResources().getStringArray(R.array.car)).indexOf(type)).performClick();
        d.findViewById(R.id.positiveButton).performClick();
    }

    @After
    public void stopTimers() {
        for (MainActivity a : launched) {
            // Reads three private Timer fields by name; a null field was never started. Cancelling
            // stops each timer's thread so it does not run past the test.
            for (String f : new String[] {"tt", "timer", "ttimer"}) {
                Timer t = ReflectionHelpers.getField(a, f);
                if (t != null) t.cancel();
            }
        }
    }

    @Test
    public void callWithPhotoOfferedDriverAccepted() throws Exception {
        String uid = loggedIn().uid;
        form("货运");
        File png = new File(m.getCacheDir(), "call.png");
        // A 4x4 PNG in the cache directory is used as the picked photo; its byte length is
        // compared later with the file the server serves.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        m.findViewById(R.id.iv_add_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        // Feeds the activity started by the photo option its result, as if the user had chosen
        // this file.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        m.findViewById(R.id.tv_ok_call).performClick();
        assertEquals("还有60秒", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_detail)).getText().toString());
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_driver_name) != null);
        assertEquals("名称:刘师傅", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_driver_name)).getText().toString());
        assertEquals("类别:货运", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_driver_card)).getText().toString());
        // On the driver-offer dialog this button takes the offer, which the status text then
        // reports.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_waiting).performClick();
        TextView status = (TextView) m.findViewById(R.id.tv_status);
        waitFor(() -> "已接受订单，点击查看".equals(status.getText().toString()));
        JSONObject info = new JSONObject(post("get_ordering_info", "uid", uid, "type", "2")).getJSONObject("data");
        assertEquals(3, info.getInt("status"));
        String pic = info.getJSONObject("item").getString("pic");
        assertTrue(pic.startsWith("files/"));
        // The served file's Content-Length must equal the local PNG's length, so the upload kept
        // every byte.
        assertEquals(png.length(), ((HttpURLConnection) new URL(SERVER.url() + "/" + pic).openConnection()).getContentLengthLong());
        post("comment", "uid", uid, "item_id", info.getJSONObject("item").getString("item_id"), "comment", "1");
    }

    @Test
    public void rejectOfferedDriverTwiceEndsEachOrderWithTheReasonShown() throws Exception {
        loggedIn();
        // Only builds the screen; the loop fills in the address and type itself, since both are
        // entered again before each call on the same screen.
        form(null);
        String first = null;
        for (String reason : new String[] {"其他", "不好意思弄错了"}) {    // called again on the same screen
            ((TextView) m.findViewById(R.id.et_place)).setText("东长安街1号");
            pickType("快递");
            m.findViewById(R.id.tv_ok_call).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_driver_name) != null);
            String offered = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_driver_name)).getText().toString();
            // In the first round this compares the name with itself; in the second it requires the
            // same driver as before.
            assertEquals(first != null ? first : offered, offered);    // the rejected driver is free again
            first = offered;
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
            Dialog reject = ShadowDialog.getLatestDialog();
            View sorry = reject.findViewById(R.id.tv_sorry), other = reject.findViewById(R.id.tv_other);
            // The sorry reason is selected when the dialog opens, so the second round sends it
            // without a tap.
            assertTrue(sorry.isSelected());
            if (reason.equals("其他")) {
                // Picking other must deselect sorry, so only one reason is selected at a time.
                other.performClick();
                assertTrue(other.isSelected());
                assertFalse(sorry.isSelected());
            }
            reject.findViewById(R.id.tv_reject).performClick();
            // The itemid preference holds the current order's id, which is used to find the
            // server's own record.
            Object order = serverOrder(UserPrefManager.getPrefLong("itemid", 0));
            waitFor(() -> (int) ReflectionHelpers.getField(order, "status") == 5);
            assertEquals(reason, ReflectionHelpers.getField(order, "reason"));
            assertEquals(View.VISIBLE, m.findViewById(R.id.tv_ok_call).getVisibility());
        }
    }

    @Test
    public void cancelWhileWaitingAndNoAnswerKeepWaitingThenCancel() throws Exception {
        String other = loggedIn().uid;
        // Another user's 代驾 order stays open while the calls below run and is cancelled at the
        // very end.
        String busy = new JSONObject(post("get_car", "uid", other, "addr", "x", "car_type", "代驾", "take_from", "1",
                "duration", "0")).getJSONObject("data").getString("ord_id");
        // Logging in again switches to a new user, whose uid the checks below use.
        String uid = loggedIn().uid;
        form("代驾").findViewById(R.id.tv_ok_call).performClick();
        waitForToast("呼叫成功");
        String id = String.valueOf(UserPrefManager.getPrefLong("itemid", 0));
        // Before any driver is offered, this button cancels the call, and the server then shows
        // status 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_waiting).performClick();
        waitForToast("取消成功！");
        assertTrue(post("get_my_take_car", "uid", uid, "ord_id", id).contains("\"status\":5"));

        // Builds a second screen; launched still holds the first, so its timers are cancelled as
        // well.
        form("代驾").findViewById(R.id.tv_ok_call).performClick();
        waitForToast("呼叫成功");
        String id2 = String.valueOf(UserPrefManager.getPrefLong("itemid", 0));
        for (int round = 0; round < 2; round++) {
            // Setting the private counter to 1 is what brings on the no-answer message waited for
            // next. It is set again each round because keep waiting restarts the countdown at 60
            // seconds.
            ReflectionHelpers.setField(m, "times", 1);
            waitFor(() -> "暂无人应答，可能业务忙".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_detail)).getText().toString()));
            if (round == 0) {
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_waiting).performClick();
                assertEquals("还有60秒", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_detail)).getText().toString());
            }
        }
        // After one keep-waiting and a second no-answer, the order is still open with status 1.
        assertTrue(post("get_my_take_car", "uid", uid, "ord_id", id2).contains("\"status\":1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.wtv_cancel).performClick();
        waitForToast("取消成功！");
        assertTrue(post("get_my_take_car", "uid", uid, "ord_id", id2).contains("\"status\":5"));
        post("cancel_car", "uid", other, "ord_id", busy);
    }

    @Test
    public void voiceCallRecordDeleteAndSend() throws Exception {
        String uid = loggedIn().uid;
        form("搬家").findViewById(R.id.tv_audio).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_audio).getVisibility());
        View record = m.findViewById(R.id.tv_audio_record), del = m.findViewById(R.id.iv_audio_del);
        // The recorder's file path is a static field, so the test writes to the same file the
        // screen reads.
        File audio = new File(CallOption.audiofile);
        for (int i = 0; i < 2; i++) {
            // Press starts a recording; between press and release the test writes a short file
            // that starts with the AMR header, so the release finds content.
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            FileOutputStream out = new FileOutputStream(audio);
            out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
            out.close();
            record.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals(View.VISIBLE, del.getVisibility());
            // The first recording is deleted, which hides the delete button; the second one is
            // kept and sent.
            if (i == 0) {
                del.performClick();
                assertEquals(View.GONE, del.getVisibility());
            }
        }
        // Registers a length of 3000 ms for this file with the shadow media player; that length is
        // what the server order must store as duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m, Uri.fromFile(audio)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        long size = audio.length();
        m.findViewById(R.id.tv_audio_start).performClick();
        waitForToast("呼叫成功");
        Object order = serverOrder(UserPrefManager.getPrefLong("itemid", 0));
        assertEquals(3000, (int) ReflectionHelpers.getField(order, "duration"));
        HttpURLConnection file = (HttpURLConnection) new URL(SERVER.url() + "/" + ReflectionHelpers.getField(order, "audio")).openConnection();
        assertEquals(200, file.getResponseCode());
        assertEquals(size, file.getContentLengthLong());
        post("cancel_car", "uid", uid, "ord_id", "" + ReflectionHelpers.getField(order, "id"));
    }

    /** The server's own record of an order. */
    private static Object serverOrder(long id) {
        // Reads the server's private orders list and matches the id field, unboxed as a long; an
        // unknown id fails the test with an AssertionError.
        for (Object o : (List<?>) ReflectionHelpers.getField(SERVER, "orders")) {
            if ((long) ReflectionHelpers.getField(o, "id") == id) return o;
        }
        throw new AssertionError("no order " + id);
    }

    @Test
    public void callRefusesMissingTypeAddressOrLogin() throws Exception {
        // With no type picked, the call is refused before the address is checked.
        form(null).findViewById(R.id.tv_ok_call).performClick();
        waitForToast("请先选服务类型");
        m.findViewById(R.id.tv_ok_call).performClick();
        waitForToast("请先选好地址");
        // This test never calls loggedIn, so a complete form sends the user to the login screen.
        form("出租").findViewById(R.id.tv_ok_call).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }
}
