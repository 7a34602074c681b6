/*
 * Checks rules the app keeps below its screens: HTTP callbacks arrive on the main thread with the
 * caller's token, the response parsers accept absent fields, the time helpers agree with the
 * booking form's date and time strings, and the mobile-number check and MD5 behave. Each network
 * test waits on an Answer until one of its two callbacks has run.
 */
package com.ixvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ixvirex.entry.KdOrderInfo;
import com.ixvirex.network.http.packet.DriverPoiParser;
import com.ixvirex.network.http.packet.OrderRecordParser;
import com.ixvirex.network.http.packet.SigleOrderParser;
import com.ixvirex.network.http.packet.UserParser;
import com.ixvirex.utils.TimeUtil;
import com.mlib.network.http.BaseInPacket;
import com.mlib.network.http.MapPostPacket;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.StringUtil;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

public class RulesTest extends AppTestBase {

    /**
     * Keeps whichever callback ran and whether it ran on the main looper. errorToken starts at -1
     * so that done() can tell an error arrived, which works because the tests pass tokens 7 and 8.
     */
    private static class Answer implements UICallBack {
        ResultData data;
        int errorToken = -1;
        boolean onMain;

        @Override
        public void onNetError(int code, String msg, int extra, int token) {
            errorToken = token;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSuccessful(ResultData resultData, int extra, int token) {
            data = resultData;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        boolean done() {
            return data != null || errorToken != -1;
        }
    }

    @Test
    public void requestsAnswerOnTheMainThread() throws Exception {
        Answer closed = new Answer();
        // Nothing is expected to answer on port 1 of the local host, so the request must end in
        // onNetError carrying the token 7 given to sendPacket.
        app().getHttpManager().sendPacket(new BaseInPacket(closed, app(), null),
                new MapPostPacket("http://127.0.0.1:1/x", new HashMap<String, Object>()), 7);
        waitFor(closed::done);
        assertEquals(7, closed.errorToken);
        assertTrue(closed.onMain);

        Answer refused = new Answer();
        // A request the server refuses still comes back through onSuccessful: refused.data is read
        // without a null check, and its message says the user does not exist.
        app().getHttpManager().getMyOrdering(refused, "0", 2, 8);
        waitFor(refused::done);
        assertTrue(refused.onMain);
        assertFalse(refused.data.isSuccess());
        assertEquals("用户不存在", refused.data.messageDes);
    }

    @Test
    public void parsersOnMissingFields() {
        UserParser user = new UserParser();
        // A reply with no data object leaves userInfo null, while an empty data object builds a
        // user whose string fields default to empty.
        user.parser("{\"success\":true}");
        assertNull(user.userInfo);
        user.parser("{\"data\":{}}");
        assertEquals("", user.userInfo.uid);

        SigleOrderParser single = new SigleOrderParser();
        single.parser("{}");
        assertEquals(0, single.status);
        single.parser("{\"data\":{\"status\":1}}");
        assertEquals(1, single.status);
        assertNull(single.order);

        OrderRecordParser records = new OrderRecordParser();
        // An empty items array leaves orders null rather than an empty list, but an item with no
        // fields still yields an order with default values and a non-null driver.
        records.parser("{\"data\":{\"items\":[]}}");
        assertNull(records.orders);
        records.parser("{\"data\":{\"items\":[{}]}}");
        KdOrderInfo o = records.orders.get(0);
        assertEquals("", o.orderAddr);
        assertEquals(0, o.status);
        assertEquals("", o.driver.driverName);

        DriverPoiParser drivers = new DriverPoiParser();
        // Input that is not JSON must not throw, and only the later reply is checked.
        drivers.parser("not json");
        drivers.parser("{\"data\":{}}");
        assertNull(drivers.drivers);
    }

    @Test
    public void timeFormatsAsTheBookingFormSplitsThem() {
        long now = System.currentTimeMillis();
        assertEquals(3, TimeUtil.getSimpleDate(now).split("-").length);
        assertEquals(2, TimeUtil.getSimpleTime(now).split(":").length);
        // Server dates parse to java.sql.Date, zero-padded and unpadded fields give the same
        // instant, and text that does not parse gives null.
        Date full = TimeUtil.getServerDate("2026-03-05 09:05");
        assertTrue(full instanceof java.sql.Date);
        assertEquals(full.getTime(), TimeUtil.getServerDate("2026-3-5 9:5").getTime());
        assertNull(TimeUtil.getServerDate("junk"));
        KdOrderInfo o = new KdOrderInfo();
        // A stored order date with single-digit month, day, hour and minute comes back zero-padded
        // from getDate and getTime.
        o.orderDate = "2026-3-5 9:5";
        assertEquals("2026-03-05", o.getDate());
        assertEquals("09:05", o.getTime());
    }

    @Test
    public void mobileNumbersAndMd5() {
        assertTrue(StringUtil.isPhoneNumberValid("13912345678"));
        // Rejected in turn: ten digits, twelve digits, a second digit of 2, a first digit other
        // than 1, a letter, a country-code prefix, the empty string and null.
        for (String bad : new String[] {"1391234567", "139123456789", "12912345678", "23912345678",
                "1391234567a", "+8613912345678", "", null}) {
            assertFalse(bad, StringUtil.isPhoneNumberValid(bad));
        }
        assertEquals("e99a18c428cb38d5f260853678922e03", StringUtil.md5("abc123"));
    }
}
