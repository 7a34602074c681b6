/*
 * Runs MainActivity through its lifecycle under Robolectric and hands locate a position and
 * address. It waits until the map and the order form have reacted, then prints the title, the form
 * fields, the visible buttons and each map marker. Last, it takes the activity down.
 */
package com.ixvirex;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.valterel.kdapp.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): launches MainActivity as a phone would against the server stand-in and
 * prints what the main screen shows. Not part of the plain test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        final MainActivity main = controller.create().start().resume().get();
        locate(39.9087, 116.3975, "北京市东城区东长安街");
        // The map fragment is found by its tag, and getMapView stays null until the fragment's
        // view exists.
        final BaiduMap map = ((SupportMapFragment) main.getSupportFragmentManager()
                .findFragmentByTag("map_fragment")).getMapView().getMap();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least two overlays on the map and some text in the address field.
                return map.getOverlays().size() > 1
                        && ((TextView) main.findViewById(R.id.et_place)).getText().length() > 0;
            }
        });
        System.out.println("==== kdapp main screen (server " + SERVER.url() + ") ====");
        System.out.println("title: " + text(main, R.id.include_title_tv));
        System.out.println("order form: address [" + text(main, R.id.et_place) + "], service types ["
                + text(main, R.id.tv_type) + "], photo " + (main.findViewById(R.id.iv_add_pic).getVisibility() == View.VISIBLE ? "[+]" : "-"));
        // Only the buttons that are visible right now are printed.
        for (int id : new int[] {R.id.tv_audio, R.id.tv_order, R.id.tv_ok_call, R.id.tv_status}) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("button: " + text(main, id));
            }
        }
        for (OverlayOptions o : map.getOverlays()) {
            // The cast requires every overlay to be a MarkerOptions, and each icon is printed by
            // its drawable resource name.
            MarkerOptions m = (MarkerOptions) o;
            System.out.println("marker: " + main.getResources().getResourceEntryName(m.getIcon().getResourceId())
                    + " at " + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        // Runs the lifecycle back down in order, so the activity is destroyed before the test
        // ends.
        controller.pause().stop().destroy();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
