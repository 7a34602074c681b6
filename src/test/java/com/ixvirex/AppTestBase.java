package com.ixvirex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.ixvirex.data.MyLocationManager;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.network.http.packet.UserParser;
import com.mlib.utils.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import kdserver.KdServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against the server stand-in, started once on loopback, with
 * kdapp.host pointing the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final KdServer SERVER = KdServer.start(0);
    private static int nextMobile = 0;

    static {
        System.setProperty("kdapp.host", SERVER.url());
    }

    public static GApp app() {
        return (GApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: answers come from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A mobile number no earlier test registered. */
    public static synchronized String newMobile() {
        return String.format("139%08d", (System.nanoTime() / 1000 % 10000000) * 10 + nextMobile++ % 10);
    }

    /** Posts to the server as the app does and answers the body. */
    public static String post(String action, String... pairs) throws Exception {
        String api = action.matches("get_code|regedit|login|chg_pwd|add_nick_name|chg_nick_name|chg_mobile|exit|get_version") ? "userapi" : "mainapi";
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER.url() + "/" + api + ".aspx?action=" + action).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        String answer = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return answer;
    }

    /** Registers a new user on the server with password "abc123" and logs the app in as it. */
    public static KDUserInfo loggedIn() throws Exception {
        String mobile = newMobile();
        post("get_code", "mobile", mobile, "type", "1", "token", "123");
        String pwd = StringUtil.md5("abc123");
        UserParser parser = new UserParser();
        parser.parser(post("regedit", "mobile", mobile, "code", SERVER.lastCode(mobile), "pwd", pwd, "repwd", pwd));
        app().saveUserInfo(parser.userInfo);
        return parser.userInfo;
    }

    /** The device reports a position fix, with this address from the geocoder. */
    public static void locate(double lat, double lng, String address) {
        LocationClient client = ReflectionHelpers.getField(MyLocationManager.getInstance(), "mClient");
        Geocoder geocoder = client.getGeocoder();
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, address);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(a));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
