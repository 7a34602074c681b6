package com.ixvirex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.ixvirex.data.pref.UserPrefManager;
import com.ixvirex.ui.ShowPicActivity;
import com.valterel.kdapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTestBase {

    private final List<MainActivity> launched = new ArrayList<MainActivity>();

    private MainActivity launch() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        launched.add(m);
        return m;
    }

    @After
    public void stopTimers() {
        for (MainActivity m : launched) {
            for (String f : new String[] {"tt", "timer", "ttimer"}) {
                Timer t = ReflectionHelpers.getField(m, f);
                if (t != null) t.cancel();
            }
        }
    }

    @Test
    public void startShowsPositionDriversAddressAndGpsPrompt() throws Exception {
        final MainActivity m = launch();
        assertSame(app(), m.getApplication());
        locate(39.9087, 116.3975, "北京市东城区东长安街");
        final BaiduMap map = ((SupportMapFragment) m.getSupportFragmentManager()
                .findFragmentByTag("map_fragment")).getMapView().getMap();
        final TextView place = (TextView) m.findViewById(R.id.et_place);
        waitFor(() -> map.getOverlays().size() > 1 && place.length() > 0);
        int nears = new JSONObject(post("get_nears", "lat", "39.9087", "lng", "116.3975"))
                .getJSONObject("data").getJSONArray("items").length();
        int mine = 0, cars = 0;
        for (OverlayOptions o : map.getOverlays()) {
            int icon = ((MarkerOptions) o).getIcon().getResourceId();
            mine += icon == R.drawable.icon_mylocation ? 1 : 0;
            cars += icon == R.drawable.icon_car ? 1 : 0;
        }
        assertEquals(1, mine);
        assertTrue(nears > 0);
        assertEquals(nears, cars);
        assertEquals("北京市东城区东长安街", place.getText().toString());

        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        assertEquals("设置GPS", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.c_title)).getText());
    }

    @Test
    public void pickAtMostThreeTypesConfirmAndCancel() throws Exception {
        MainActivity m = launch();
        TextView type = (TextView) m.findViewById(R.id.tv_type);
        type.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.card_type_list);
        waitFor(() -> list.getChildCount() == 5);
        String[] cars = m.getResources().getStringArray(R.array.car);
        assertEquals(cars[4], ((TextView) list.getChildAt(4).findViewById(R.id.item_car_type)).getText());
        for (int i = 0; i < 4; i++) list.getChildAt(i).performClick();
        waitForToast("最多可以选3种");
        assertTrue(list.getChildAt(2).findViewById(R.id.item_car_type).isSelected());
        assertFalse(list.getChildAt(3).findViewById(R.id.item_car_type).isSelected());
        list.getChildAt(2).performClick();
        d.findViewById(R.id.positiveButton).performClick();
        assertEquals(cars[0] + "," + cars[1], type.getText().toString());

        type.performClick();
        d = ShadowDialog.getLatestDialog();
        ListView list2 = (ListView) d.findViewById(R.id.card_type_list);
        waitFor(() -> list2.getChildCount() == 5);
        list2.getChildAt(4).performClick();
        d.findViewById(R.id.negativeButton).performClick();
        assertEquals(cars[0] + "," + cars[1], type.getText().toString());
        type.performClick();
        ListView list3 = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.card_type_list);
        waitFor(() -> list3.getChildCount() == 5);
        assertTrue(list3.getChildAt(1).findViewById(R.id.item_car_type).isSelected());
        assertFalse(list3.getChildAt(4).findViewById(R.id.item_car_type).isSelected());
    }

    @Test
    public void attachPhotoFromGalleryAndCameraPreviewAndDelete() throws Exception {
        MainActivity m = launch();
        View add = m.findViewById(R.id.iv_add_pic), del = m.findViewById(R.id.iv_pic_del);
        File png = new File(m.getCacheDir(), "pick.png");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        Intent pick = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(View.VISIBLE, del.getVisibility());
        add.performClick();
        Intent show = shadowOf(m).getNextStartedActivity();
        assertEquals(ShowPicActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(png.getPath(), show.getStringExtra("pic"));
        del.performClick();
        assertEquals(View.GONE, del.getVisibility());

        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent cam = shadowOf(m).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        String out = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(out));
        shadowOf(m).receiveResult(cam, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, del.getVisibility());
        add.performClick();
        assertEquals(out, shadowOf(m).getNextStartedActivity().getStringExtra("pic"));
    }

    @Test
    public void comingBackShowsAcceptedOrder() throws Exception {
        String uid = loggedIn().uid;
        String id = new JSONObject(post("get_car", "uid", uid, "addr", "东长安街", "car_type", "快递,搬家,代驾,货运,出租",
                "take_from", "1", "duration", "0")).getJSONObject("data").getString("ord_id");
        assertTrue(post("get_my_take_car", "uid", uid, "ord_id", id).contains("\"status\":2"));
        post("accept_car", "uid", uid, "ord_id", id);
        UserPrefManager.setPrefLong("itemid", Long.parseLong(id));
        TextView status = (TextView) launch().findViewById(R.id.tv_status);
        waitFor(() -> "已接受订单，点击查看".equals(status.getText().toString()));
        assertEquals(View.VISIBLE, status.getVisibility());
        post("comment", "uid", uid, "item_id", id, "comment", "1");
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        MainActivity m = launch();
        m.onBackPressed();
        waitForToast("再单击一次退出");
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            m.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }
}
