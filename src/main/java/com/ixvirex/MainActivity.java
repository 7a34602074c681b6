/*
 * Runs the main screen of a ride-call app: a Baidu map with the user's own marker and nearby
 * driver markers, and a form for address, up to three service types, an optional photo and an
 * optional voice clip. A call sends the form through the HTTP manager; replies come back to
 * onSuccessful by token, and the call's progress is kept in GApp.instance().option. The order id
 * from the call reply is stored in preferences and reused on each onResume. A Timer thread polls
 * the order status, and a second Timer counts down the waiting dialog; both post to the main
 * thread through updateTimer. The isOrder flag holds back polling and checkIn while the separate
 * order screen is open.
 */
package com.ixvirex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.ixvirex.base.BaseActivity;
import com.ixvirex.data.MyLocationManager;
import com.ixvirex.data.pref.UserPrefManager;
import com.ixvirex.entry.CardType;
import com.ixvirex.entry.DriverInfo;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.entry.KdOrderInfo;
import com.ixvirex.network.http.packet.DriverPoiParser;
import com.ixvirex.network.http.packet.SigleOrderParser;
import com.ixvirex.ui.CallOption;
import com.ixvirex.ui.LoginActivity;
import com.ixvirex.ui.MyOrderListActivity;
import com.ixvirex.ui.OrderActivity;
import com.ixvirex.ui.ShowPicActivity;
import com.ixvirex.ui.UserProActivity;
import com.ixvirex.ui.help.CardSelectAdapter;
import com.ixvirex.utils.FileUtil;
import com.ixvirex.utils.OptionDialog;
import com.ixvirex.utils.TimeUtil;
import com.ixvirex.utils.Utils;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.StringUtil;
import com.mlib.utils.ToastUtil;
import com.valterel.kdapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the map, the order form, the voice-call panel and the call/driver dialogs. It drives the
 * call flow through the shared GApp.instance().option value: httpCall sets STATUS_CALL while
 * waiting, receptDialog sets STATUS_ORDER while a driver is shown, an accepted order sets
 * STATUS_DOING, and 0 means no call in progress.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		UICallBack {
	/**
	 * Request code for OrderActivity. A RESULT_OK reply carries a KdOrderInfo under "info", which
	 * goes straight into httpCall.
	 */
	private static final int CODE_ORDER = 34;
	/**
	 * Also used as the request code for LoginActivity. RESULT_OK reloads user from GApp, and any
	 * other result sets user to null.
	 */
	private static int TOKEN_LOGIN = 0x202;
	/**
	 * Token for the callCard request. Its reply is where ord_id, and so itemId, comes from.
	 */
	private static final int TOKEN_CALL_CARD = 0x32;
	/**
	 * Camera capture request; the photo is read back from tempinfile, not from the result intent.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0x90;
	/**
	 * Gallery pick request; the picked Uri comes from the result intent's data.
	 */
	private static final int REQUEST_SELECT_PHOTO = 0x93;

	/**
	 * Also the order statuses (2 to 5) that the TOKEN_LONG_HTTP branch of onSuccessful reads into
	 * item_status.
	 */
	public static final int STATUS_CALL = 0x1;
	public static final int STATUS_ORDER = 0x2;
	public static final int STATUS_DOING = 0x3;
	public static final int STATUS_FINISH = 0x4;
	public static final int STATUS_CANCEL = 0x5;
	/**
	 * Cached login info. Loaded lazily from GApp in several places, and replaced by checkIn on
	 * every onResume.
	 */
	KDUserInfo user;
	/**
	 * Address poll timer from initAddr. Message 6 cancels it and sets it to null once a non-empty
	 * address arrives, and onDestroy cancels it if it is still set.
	 */
	Timer tt = null;
	/**
	 * Token for continueWait. Its reply has an empty case in onSuccessful, so it changes nothing.
	 */
	private static final int TOKEN_CONTINUM_CALL = 0x385;
	/**
	 * Token for cancelCallCar. Any non-null reply clears itemId, option and the form selection.
	 */
	private static final int TOKEN_CANCEL_CALL = 0x389;
	/**
	 * Token for rejectDriver. It has no case of its own, so its reply falls into the default
	 * branch.
	 */
	private static final int TOKEN_REJECT_DRIVER = 0x309;
	private static final int TOKEN_ACCEPT_DRIVER = 0x399;
	/**
	 * Token for getMapPois. Its reply redraws the driver markers.
	 */
	private static final int TOKEN_GET_POIS = 0x2329;
	/**
	 * Token for checkIn's getMyOrdering request. A successful reply switches the screen to the
	 * accepted-order status line.
	 */
	private static final int TOKEN_GETORDER = 0x345;
	/**
	 * Token for the periodic getMyReport poll sent by initLongHttp.
	 */
	private static final int TOKEN_LONG_HTTP = 0x342;

	// 界面状态值
	int status = 0;

	/**
	 * Order status taken from the last poll reply and compared with the STATUS_ constants.
	 */
	int item_status = 0;

	/**
	 * The status line view. showStatus and hideStatus later replace its click listener.
	 */
	View statuView;

	/**
	 * Local file path of the attached photo, where empty means none. showPopUp decodes it back
	 * into addIv whenever the form is rebuilt.
	 */
	private String imgPath = "";
	/**
	 * Address text. It comes from MyLocationManager, and before a call it is re-read from placeEt,
	 * so user edits win.
	 */
	private String addr = "";

	PopupWindow pwindow = null;
	ImageView addIv = null;

	/**
	 * Service type dialog. It is also dismissed when the order list returns with request code 44.
	 */
	Dialog dd = null;
	/**
	 * Committed service types joined by commas, for example "A,B". An empty value blocks both call
	 * buttons.
	 */
	String selectedStr = "";

	/**
	 * One CardType per entry of R.array.car, each with a checked flag, backing the service type
	 * list.
	 */
	ArrayList<CardType> carList = new ArrayList<CardType>();

	/**
	 * Camera output path. A new timestamped name is set before each capture so a new shot does not
	 * overwrite the last one.
	 */
	private String tempinfile = Global.PHOTO_PATH + "/pic.jpg";
	/**
	 * Polling timer. It is only created in initLongHttp and only cleared in stopTimer, and both
	 * are synchronized.
	 */
	private Timer ttimer;

	/**
	 * Path of the recorded clip. An empty string or null means no clip.
	 */
	private String audioPath = null;

	File f = null;

	private int option = 0;

	/**
	 * The map and its view are taken from the fragment in onStart. Until then they are null, which
	 * is why the marker methods check mBaiduMap first.
	 */
	private BaiduMap mBaiduMap;

	private MapView mMapView;

	/**
	 * Created in init with the custom map options and added to R.id.map_frame.
	 */
	SupportMapFragment map;
	EditText placeEt;
	TextView typeTv;
	ImageView delIv;

	View menuView;

	/**
	 * Chooser dialog for the photo source: camera, gallery or cancel.
	 */
	Dialog picDialog = null;
	/**
	 * Shared by the GPS, waiting, driver, reject and prompt dialogs. Each new dialog overwrites
	 * the reference, so later dismiss calls reach only the most recent one.
	 */
	Dialog waitDialog = null;
	/**
	 * 1 while a WaitingDialog is showing. That method does nothing until this is reset to 0,
	 * so prompts cannot stack.
	 */
	private int dialogStatus = 0;
	/**
	 * Reason sent by rejectDriver. rejectDialog resets it to the first choice each time it opens.
	 */
	private String sorryStr = "不好意思弄错了";

	/**
	 * Seconds left in the waiting countdown. It is changed on the Timer thread and shown through
	 * updateTimer message 2.
	 */
	private int times = 0;

	/**
	 * Timer tasks run off the UI thread, so they post here. 2 refreshes the countdown text, 3 means
	 * time ran out, and 6 is an address poll.
	 */
	private Handler updateTimer = new Handler() {
		// The Handler is created while the activity is constructed, so it uses that thread's
		// looper and these branches can touch views.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				// timerTv points at the text view of the most recent showWaitingDialog.
				if (timerTv != null && waitDialog.isShowing()) {
					timerTv.setText("还有" + times + "秒");
				}
			} else if (msg.what == 3) {
				if (waitDialog != null) {
					waitDialog.dismiss();
					// If the call already got a driver or was cancelled, option is no longer
					// STATUS_CALL, so no "no answer" prompt appears.
					if (GApp.instance().option == STATUS_CALL) {
						// Flag 2 keeps the cancel button. Cancel ends the call on the server. The
						// other button asks the server to keep waiting and opens a fresh countdown
						// dialog.
						WaitingDialog("对不起！", "暂无人应答，可能业务忙", 2,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Order matters: option is cleared before cancelCall, so a
										// countdown still running cannot post another prompt.
										waitDialog.dismiss();
										GApp.instance().option = 0;
										dialogStatus = 0;
										showPopUp(true);
										cancelCall();
									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										waitDialog.dismiss();
										// times is reset for the display. showWaitingDialog then
										// calls initTimer, which starts a new countdown Timer.
										times = Global.TIME;
										waitCall();
										// dialogStatus is reset before the new dialog so that
										// later prompts from WaitingDialog can show again.
										dialogStatus = 0;
										showWaitingDialog("您的交易信息已发出，请耐心等待！");
									}
								});
					}
				}
			} else if (msg.what == 6) {
				// Runs every 5 s from initAddr. The first non-empty address stops that timer and
				// fills the field. Until then, each tick overwrites addr, and so any text read
				// from placeEt.
				addr = MyLocationManager.getInstance().getSimpleAddrStr();
				if (!StringUtil.isEmptyString(addr)) {
					tt.cancel();
					tt = null;
					if (placeEt != null) {
						placeEt.setText(addr);
					}
				}
			}
		};
	};

	/**
	 * Server order id from the call reply's ord_id. It is saved under "itemid" and reloaded on
	 * every onResume. Accept, cancel and finish set it to 0; a STATUS_ORDER poll sets it to the
	 * order's id.
	 */
	private long itemId = 0;

	BitmapDescriptor bdA = null;

	/**
	 * Last known own position. initOverlay re-adds it after each map clear.
	 */
	LatLng myLatLng = null;
	/**
	 * Latest nearby driver list. It is kept as is when a POI reply has no list, so the old markers
	 * are drawn again.
	 */
	ArrayList<DriverInfo> drivers = new ArrayList<DriverInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// init builds the form, the map fragment and the listeners. initAddr then starts filling
		// the address.
		init();
		initAddr();
	}

	private void initAddr() {
		// user may still be null here if nobody is logged in; the later branches check for that.
		if (user == null) {
			user = GApp.instance().getUserInfo();
		}
		// First run at once, then every 5000 ms, until message 6 finds an address.
		tt = new Timer();
		tt.schedule(new TimerTask() {
			@Override
			public void run() {
				updateTimer.sendEmptyMessage(6);
			}
		}, 0, 5000);

	}

	private void initView() {
		// status 0 is form mode and 1 means the voice panel is open. onBackPressed behaves
		// differently for each.
		status = 0;
		((ImageView) findViewById(R.id.include_backBtn))
				.setImageResource(R.drawable.icon_user);
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.include_title_tv)).setText(getResources()
				.getString(R.string.app_name));
		((TextView) findViewById(R.id.include_more_tv)).setText("");

		findViewById(R.id.tv_audio).setOnClickListener(this);
		findViewById(R.id.tv_order).setOnClickListener(this);
		findViewById(R.id.tv_ok_call).setOnClickListener(this);

		audioView = findViewById(R.id.layout_audio);
		findViewById(R.id.tv_audio_close).setOnClickListener(this);
		statuView = findViewById(R.id.tv_status);
		statuView.setOnClickListener(this);

		findViewById(R.id.tv_audio_start).setOnClickListener(this);
		findViewById(R.id.tv_audio_record).setOnClickListener(this);

		findViewById(R.id.iv_audio_del).setOnClickListener(this);

		findViewById(R.id.iv_audio_icon).setOnClickListener(this);

		// Press-and-hold recording: pressing starts CallOption recording and releasing stops it
		// and takes CallOption.audiofile as the clip. Returning false leaves the event unconsumed.
		findViewById(R.id.tv_audio_record).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Cleared on press so the clip from a previous recording is not sent
							// if this one is replaced.
							audioPath = "";
							findViewById(R.id.start_audio_gif).setVisibility(
									View.VISIBLE);
							findViewById(R.id.iv_audio_del).setVisibility(
									View.GONE);
							findViewById(R.id.iv_audio_icon).setVisibility(
									View.GONE);
							CallOption.instance().startAudio();
							break;
						case MotionEvent.ACTION_UP:
							CallOption.instance().stopAudio();
							findViewById(R.id.iv_audio_del).setVisibility(
									View.VISIBLE);
							findViewById(R.id.start_audio_gif).setVisibility(
									View.GONE);
							findViewById(R.id.iv_audio_icon).setVisibility(
									View.VISIBLE);
							((ImageView) findViewById(R.id.iv_audio_icon))
									.setImageResource(R.drawable.icon_over_doing);
							audioPath = CallOption.audiofile;
							break;
						default:
							break;
						}
						return false;
					}
				});

		findViewById(R.id.view_menu).setOnClickListener(this);
	}

	private void init() {
		imgPath = "";
		// showPopUp(true) runs first because it looks up placeEt, typeTv, addIv and delIv, which
		// initView, onClick and the message handler use later.
		showPopUp(true);
		// Tilt of -20 and zoom 15. The compass and zoom buttons are turned off below.
		MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(15f).build();

		BaiduMapOptions bo = new BaiduMapOptions().mapStatus(ms)
				.compassEnabled(false) // 不显示指南针
				.zoomControlsEnabled(false); // 不显示放大缩小按钮

		map = SupportMapFragment.newInstance(bo);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// commit schedules the fragment add. The fragment's MapView is read later, in onStart.
		transaction.add(R.id.map_frame, map, "map_fragment").commit();

		initView();
		// initGPS only reads whether the GPS provider is on. Location itself comes from
		// MyLocationManager.
		initGPS();

		findViewById(R.id.titleLayout).setOnClickListener(this);
	}

	private void initGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// Only when the GPS provider is off: one button opens the settings through Utils.openGPS,
		// and the other just closes the dialog.
		if (!gps) {
			waitDialog = OptionDialog.showSingleDialog(this, "设置GPS",
					"请打开GPS开关，方便您打到车！", "去设置", "取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (waitDialog != null) {
								waitDialog.dismiss();
							}
							Utils.openGPS(MainActivity.this);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (waitDialog != null) {
								waitDialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Asks the server for drivers near the point. The TOKEN_GET_POIS reply replaces drivers and
	 * redraws all markers.
	 */
	private void httpGetPoi(LatLng mlLng) {
		GApp.instance()
				.getHttpManager()
				.getMapPois(this, mlLng.latitude, mlLng.longitude,
						TOKEN_GET_POIS);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any later marker or location work depends on these two fields being set here.
		mMapView = map.getMapView();
		mBaiduMap = mMapView.getMap();
	}

	/**
	 * With true, the form is rebuilt from imgPath, selectedStr and the current address. With
	 * false, only view_main is hidden and all state is kept.
	 */
	private void showPopUp(boolean show) {
		if (show) {
			findViewById(R.id.iv_pic_del).setVisibility(View.GONE);

			findViewById(R.id.view_main).setVisibility(View.VISIBLE);
			findViewById(R.id.view_main).setFocusable(true);
			// The empty listener makes view_main clickable, so taps on the form are not passed to
			// the map underneath.
			findViewById(R.id.view_main).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
			placeEt = (EditText) findViewById(R.id.et_place);
			typeTv = (TextView) findViewById(R.id.tv_type);
			typeTv.setOnClickListener(this);
			addIv = (ImageView) findViewById(R.id.iv_add_pic);
			addIv.setOnClickListener(this);
			delIv = (ImageView) findViewById(R.id.iv_pic_del);
			delIv.setOnClickListener(this);
			// The placeholder icon is set first, so after a photo is removed the old bitmap does
			// not stay.
			addIv.setImageResource(R.drawable.icon_add_pic);
			if (!StringUtil.isEmptyString(imgPath)) {
				addIv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
				delIv.setVisibility(View.VISIBLE);
			} else {
				delIv.setVisibility(View.GONE);
			}

			if (selectedStr != null && !"".equals(selectedStr)) {
				typeTv.setText(selectedStr);
			} else {
				typeTv.setText("请先选服务类型");
			}

			addr = MyLocationManager.getInstance().getSimpleAddrStr();
			// A null address becomes an empty string, both here and in the runnable, so placeEt
			// never receives null.
			if (addr == null) {
				addr = "";
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						addr = MyLocationManager.getInstance()
								.getSimpleAddrStr();
						if (addr == null) {
							addr = "";
						}
						placeEt.setText(addr);
					}
				});

			}
			placeEt.setText(addr);
		} else {
			findViewById(R.id.view_main).setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds carList from the resource array with every entry unchecked, dropping all
	 * selections.
	 */
	private void initCar() {
		carList.clear();
		String[] types = getResources().getStringArray(R.array.car);
		for (int i = 0; i < types.length; i++) {
			CardType item = new CardType();
			item.type = types[i];
			item.checked = false;
			carList.add(item);
		}
	}

	private void showCardType() {

		// Restores the check marks from the committed selectedStr. The toggles in the dialog only
		// become committed when OK is pressed.
		if (StringUtil.isEmptyString(selectedStr)) {
			initCar();
		} else {
			initList(selectedStr);
		}

		View cardView = LayoutInflater.from(this).inflate(
				R.layout.view_card_type_list, null);
		ListView cardList = (ListView) cardView
				.findViewById(R.id.card_type_list);
		CardSelectAdapter adapter = new CardSelectAdapter(this, carList);
		adapter.setSelectListener(new CardSelectAdapter.SelectListener() {

			@Override
			public void onSelected(View vs, int pos) {
				CardType ptype = carList.get(pos);
				// Unchecking is always allowed. Checking is allowed only while isLimit reports
				// fewer than 3 checked entries; otherwise a toast is shown and nothing changes.
				if (ptype.checked) {
					vs.setSelected(false);
					ptype.checked = false;
				} else {
					if (isLimit()) {
						vs.setSelected(true);
						ptype.checked = true;
					} else {
						ToastUtil.showShort("最多可以选3种");
					}
				}
			}
		});
		cardList.setAdapter(adapter);

		dd = OptionDialog.showCustomViewDialog(this, null, cardView, "确定",
				"取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK commits the checked entries as the new comma string and shows it, or
						// a prompt text when nothing is checked.
						selectedStr = getStrFromCarList();
						if (selectedStr != null && !"".equals(selectedStr)) {
							typeTv.setText(selectedStr);
						} else {
							typeTv.setText("请选择打车类型");
						}
						dd.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel rebuilds the list and re-applies the last committed string, so
						// toggles made in this dialog are lost.
						initCar();
						initList(selectedStr);
						dd.dismiss();
					}
				});

	}

	/**
	 * Counts checked entries and stops at 3. With 2 checked, k ends at 2 and true is returned, so
	 * a third may be added; with 3 checked, k reaches 3 and false is returned.
	 */
	private boolean isLimit() {
		boolean b = true;
		int k = 0;
		for (int i = 0; i < carList.size(); i++) {
			if (carList.get(i).checked) {
				if (carList.get(i).checked) {
					k++;
					if (k >= 3) {
						b = false;
						break;
					}
				}
			}
		}
		return b;
	}

	/**
	 * Each checked type is appended as "," plus the type, then the first character is cut off.
	 * With A and C checked this gives ",A,C" and then "A,C"; with none checked it returns "".
	 */
	private String getStrFromCarList() {
		String ss = "";
		for (int i = 0; i < carList.size(); i++) {
			if (carList.get(i).checked) {
				ss += "," + carList.get(i).type;
			}
		}
		if (!StringUtil.isEmptyString(ss)) {
			ss = ss.substring(1, ss.length());
		}
		return ss;
	}

	/**
	 * Only sets flags for entries whose type matches a comma part exactly; entries not named keep
	 * their current flag. An empty string falls back to initCar.
	 */
	private void initList(String str) {
		if (!StringUtil.isEmptyString(str)) {
			String[] ca = str.split(",");
			for (int i = 0; i < ca.length; i++) {
				for (int j = 0; j < carList.size(); j++) {
					if (carList.get(j).type.equals(ca[i])) {
						carList.get(j).checked = true;
					}
				}
			}
		} else {
			initCar();
		}
	}

	/**
	 * Replaces the call buttons with a status line that opens the order list. Request code 44 is
	 * handled in onActivityResult.
	 */
	private void showStatus(String tip) {
		findViewById(R.id.tv_audio).setVisibility(View.GONE);
		findViewById(R.id.tv_ok_call).setVisibility(View.GONE);
		findViewById(R.id.tv_order).setVisibility(View.GONE);
		findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_status)).setText(tip);
		findViewById(R.id.tv_status).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderListActivity.startActivity(MainActivity.this, 44);
			}
		});
	}

	/**
	 * Brings back the three call buttons and hides the status line.
	 */
	private void hideStatus() {
		findViewById(R.id.tv_audio).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_ok_call).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_order).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_status).setVisibility(View.GONE);
		findViewById(R.id.tv_status).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderListActivity.startActivity(MainActivity.this, 44);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order:
			// A logged-in user gets the current address and types handed to OrderActivity, and the
			// local form is cleared. isOrder then holds back polling and checkIn until that screen
			// returns or a call reply arrives.
			if (GApp.instance().isLogin()) {
				KdOrderInfo kds = new KdOrderInfo();
				kds.orderAddr = addr;
				kds.orderDate = "";
				kds.cardType = selectedStr;
				showPopUp(false);
				imgPath = "";
				selectedStr = "";
				isOrder = true; 
				OrderActivity.startOrderActivity(this, kds, CODE_ORDER);
			} else {
				LoginActivity.startLoginActivity(this, TOKEN_LOGIN);
			}
			break;
		// Checks the address, taken from the field, before the service type. Only when both are
		// set does the voice panel open, with status set to 1.
		case R.id.tv_audio:
			if (GApp.instance().isLogin()) {
				findViewById(R.id.iv_audio_del).setVisibility(View.GONE);
				if (placeEt != null) {
					addr = placeEt.getText().toString();
				}
				if (addr == null || "".equals(addr)) {
					showPopUp(true);
					ToastUtil.showShort("请先选好地址");
				} else if (selectedStr == null || "".equals(selectedStr)) {
					showPopUp(true);
					ToastUtil.showShort("请先选服务类型");
				} else {
					showPopUp(false);
					status = 1;
					findViewById(R.id.iv_audio_icon).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.iv_audio_icon))
							.setImageResource(R.drawable.icon_audio_none);
					findViewById(R.id.start_audio_gif)
							.setVisibility(View.GONE);
					audioView.setVisibility(View.VISIBLE);
				}
			} else {
				LoginActivity.startLoginActivity(this, TOKEN_LOGIN);
			}

			break;
		// No login check here; httpCall itself sends a user who is not logged in to the login
		// screen.
		case R.id.tv_ok_call:
			if (placeEt != null) {
				addr = placeEt.getText().toString();
			}

			if (addr == null || "".equals(addr)) {
				showPopUp(true);
				ToastUtil.showShort("请先选好地址");
			} else if (selectedStr == null || "".equals(selectedStr)) {
				showPopUp(true);
				ToastUtil.showShort("请先选服务类型");
			} else {
				showPopUp(false);
				KdOrderInfo kd = new KdOrderInfo();
				kd.audioUrl = "";
				kd.cardType = selectedStr;
				kd.from = 1;
				kd.orderAddr = addr;
				// from 1 and a TimeUtil date stamp of the current time go with every direct call.
				// picUrl is the local photo path.
				kd.orderDate = TimeUtil.getSimpleDate(System.currentTimeMillis());
				kd.picUrl = imgPath;
				httpCall(kd);
			}

			break;
		case R.id.tv_audio_close:
			status = 0;
			findViewById(R.id.iv_audio_del).setVisibility(View.GONE);
			audioView.setVisibility(View.GONE);
			audioPath = "";
			showPopUp(true);
			break;
		// With a recorded clip, getAudio measures its length before the call. Without one, the
		// panel closes and the call goes out without audio.
		case R.id.tv_audio_start:
			KdOrderInfo kda = new KdOrderInfo();
			kda.audioUrl = audioPath;
			kda.cardType = selectedStr;
			kda.from = 1;
			kda.orderAddr = addr;
			kda.orderDate = TimeUtil.getSimpleDate(System.currentTimeMillis());
			kda.picUrl = imgPath;
			if (!StringUtil.isEmptyString(audioPath)) {
				getAudio(kda, audioPath);
			} else {
				audioView.setVisibility(View.GONE);
				httpCall(kda);
			}

			break;
		case R.id.iv_audio_icon:
			if (!StringUtil.isEmptyString(audioPath)) {
				CallOption.instance().startPlay(audioPath);
			}
			break;
		// Deletes the file at CallOption.audiofile, forgets the clip and shows the empty audio
		// icon again.
		case R.id.iv_audio_del:
			File audiof = new File(CallOption.audiofile);
			if (audiof.exists()) {
				audiof.delete();
			}
			audioPath = null;
			findViewById(R.id.iv_audio_del).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.iv_audio_icon))
					.setImageResource(R.drawable.icon_audio_none);
			break;
		case R.id.include_backBtn:
			if (GApp.instance().isLogin()) {
				Intent it = new Intent(this, UserProActivity.class);
				startActivity(it);
			} else {
				LoginActivity.startLoginActivity(this, TOKEN_LOGIN);
			}

			break;
		case R.id.tv_type:
			showCardType();
			break;
		case R.id.iv_add_pic:
			if (!StringUtil.isEmptyString(imgPath)) {
				ShowPicActivity.showPic(this, imgPath);
			} else {
				selectPic();
			}
			break;
		case R.id.iv_pic_del:
			addIv.setImageResource(R.drawable.icon_add_pic);
			delIv.setVisibility(View.GONE);
			imgPath = "";
			break;
		case R.id.tv_camera:
			if (picDialog != null) {
				picDialog.dismiss();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A new timestamped name is used for each capture. EXTRA_OUTPUT tells the camera app
			// to write the full image to that file, which onActivityResult then reads.
			tempinfile = Global.PHOTO_PATH + "/"
					+ System.currentTimeMillis() + ".jpg";
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempinfile)));
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			break;
		case R.id.tv_photo:
			if (picDialog != null) {
				picDialog.dismiss();
			}
			// Picks from external image storage. The returned Uri goes to showPic.
			Intent boxIt = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(boxIt, REQUEST_SELECT_PHOTO);
			break;
		case R.id.mtv_cancel:
			if (picDialog != null) {
				picDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A MediaPlayer is created only to read the clip length, which MediaPlayer reports in
	 * milliseconds, and is released at once. An empty path does nothing, so no call is sent.
	 */
	private void getAudio(KdOrderInfo info, String path) {
		if (!StringUtil.isEmptyString(path)) {
			MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(new File(
					path)));
			info.duration = player.getDuration();
			player.release();
			audioView.setVisibility(View.GONE);
			httpCall(info);
		}
	}

	View audioView;

	/**
	 * The three chooser rows send their clicks back to this activity's onClick, where tv_camera,
	 * tv_photo and mtv_cancel are handled.
	 */
	private void selectPic() {
		View conv = LayoutInflater.from(this).inflate(R.layout.view_select_pic,
				null);
		conv.findViewById(R.id.tv_photo).setOnClickListener(this);
		conv.findViewById(R.id.tv_camera).setOnClickListener(this);
		conv.findViewById(R.id.mtv_cancel).setOnClickListener(this);
		picDialog = OptionDialog.showSimpleViewDialog(this, conv);
	}

	/**
	 * FileUtil.getFilePath turns the Uri into a file path, which becomes imgPath. The delete icon
	 * shows whenever the Uri is not null.
	 */
	private void showPic(Uri u) {
		if (u != null) {
			delIv.setVisibility(View.VISIBLE);
		} else {
			delIv.setVisibility(View.GONE);
		}
		imgPath = FileUtil.getFilePath(this, u);
		addIv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
	}

	/**
	 * Requests a location fix through MyLocationManager. A non-null fix is stored and drawn, and
	 * it triggers the nearby-driver query.
	 */
	private void initMe() {
		MyLocationManager.getInstance().startLocationBackCall(
				new MyLocationManager.KDLocationListener() {

					@Override
					public void onMyLocationed(BDLocation location) {
						if (location != null) {
							myLatLng = new LatLng(location.getLatitude(),
									location.getLongitude());
							initMyOverlay(myLatLng);
						}
					}
				});
	}

	/**
	 * Sets option to STATUS_CALL and starts the countdown dialog before the request goes out.
	 * imgPath and audioPath are overwritten with the order's values.
	 */
	private void httpCall(KdOrderInfo order) {

		if (GApp.instance().isLogin()) {
			dialogStatus = 0;
			// Set before the request goes out, so the countdown and polling see STATUS_CALL at
			// once.
			GApp.instance().option = STATUS_CALL;
			showWaitingDialog("您的交易信息已发出，请耐心等待！");
			String uid = GApp.instance().getUserInfo().uid;
			imgPath = order.picUrl;
			audioPath = order.audioUrl;
			GApp.instance()
					.getHttpManager()
					.callCard(this, uid, order.orderAddr, order.orderDate, imgPath,
							audioPath, order.cardType, order.from, order.duration,
							TOKEN_CALL_CARD);
		} else {
			// Request code 11 for the login screen.
			LoginActivity.startLoginActivity(this, 11);
		}
	}

	TextView timerTv;

	/**
	 * Each call inflates a new view, points timerTv at it and starts a new countdown through
	 * initTimer.
	 */
	private void showWaitingDialog(String msg) {
		View vs = LayoutInflater.from(this).inflate(R.layout.view_waiting, null);
		TextView msgTv = (TextView) vs.findViewById(R.id.tv_msg);
		msgTv.setText(msg);
		timerTv = (TextView) vs.findViewById(R.id.tv_msg_detail);
		timerTv.setText("还有" + Global.TIME + "秒");
		vs.findViewById(R.id.wtv_cancel).setVisibility(View.GONE);
		((TextView) vs.findViewById(R.id.tv_waiting)).setText("取消呼叫");
		vs.findViewById(R.id.tv_waiting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel stops the countdown first, so no "no answer" prompt follows, then
						// asks the server to cancel and reopens the form.
						if (timer != null) {
							try {
								timer.cancel();
							} catch (Exception e) {
							}
						}
						times = Global.TIME;
						if (waitDialog != null) {
							waitDialog.dismiss();
						}
						cancelCall();
						showPopUp(true);

						dialogStatus = 0;

					}
				});
		waitDialog = OptionDialog.showSimpleViewDialog(this, vs);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);

		initTimer();
	}

	/**
	 * flag 2 keeps the cancel button visible. Any other value hides it.
	 */
	private void WaitingDialog(String msg, String msg_tip, int flag,
			View.OnClickListener cancel, View.OnClickListener ok) {

		if (dialogStatus == 0) {
			View vs = LayoutInflater.from(this).inflate(R.layout.view_waiting,
					null);
			TextView msgTv = (TextView) vs.findViewById(R.id.tv_msg);
			msgTv.setText(msg);
			TextView msgTipTv = (TextView) vs.findViewById(R.id.tv_msg_detail);
			msgTipTv.setText(msg_tip);

			if (flag != 2) {
				vs.findViewById(R.id.wtv_cancel).setVisibility(View.GONE);
			}
			// Both listeners are attached even when the cancel view is hidden; a view that is gone
			// gets no clicks.
			vs.findViewById(R.id.wtv_cancel).setOnClickListener(cancel);
			vs.findViewById(R.id.tv_waiting).setOnClickListener(ok);
			waitDialog = OptionDialog.showSimpleViewDialog(this, vs);
			waitDialog.setCancelable(false);
			waitDialog.setCanceledOnTouchOutside(false);
			dialogStatus = 1;
		}
	}

	/**
	 * Shows the driver the server assigned and sets option to STATUS_ORDER. Accept sets option back
	 * to STATUS_CALL until the accept reply sets it to STATUS_DOING.
	 */
	private void receptDialog(DriverInfo driver) {
		GApp.instance().option = STATUS_ORDER;
		View vs = LayoutInflater.from(this).inflate(R.layout.view_recept, null);
		TextView nameTv = (TextView) vs.findViewById(R.id.tv_driver_name);
		TextView idsTv = (TextView) vs.findViewById(R.id.tv_driver_ids);
		TextView carTv = (TextView) vs.findViewById(R.id.tv_driver_card);
		TextView telTv = (TextView) vs.findViewById(R.id.tv_driver_tel);
		nameTv.setText("名称:" + driver.driverName);
		idsTv.setText("证件号:" + driver.carNo);
		carTv.setText("类别:" + driver.carType);
		telTv.setText("手机号码:" + driver.mobile);

		telTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ACTION_DIAL opens the dialer with the driver's number filled in. It does not
				// place the call.
				Intent it = new Intent(Intent.ACTION_DIAL);
				it.setData(Uri.parse("tel:" + driver.mobile));
				startActivity(it);
			}
		});

		vs.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rejecting stops the countdown and clears option, so no "no answer"
						// prompt follows. The reason dialog opens next, and rejectDriver is sent
						// from there.
						waitDialog.dismiss();
						if (timer != null) {
							try {
								timer.cancel();
							} catch (Exception e) {
							}
						}
						times = 0;
						GApp.instance().option = 0;
						showPopUp(true);
						rejectDialog();
					}
				});

		vs.findViewById(R.id.tv_waiting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						waitDialog.dismiss();
						// acceptDriver sends the accept request. The server's reply decides if
						// option moves on to STATUS_DOING.
						GApp.instance().option = STATUS_CALL;
						acceptDriver();
					}
				});

		waitDialog = OptionDialog.showSimpleViewDialog(this, vs);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Two choices that exclude each other, with the first selected by default. The reject button
	 * sends the chosen sorryStr through rejectDriver.
	 */
	private void rejectDialog() {
		View vs = LayoutInflater.from(this).inflate(R.layout.view_reject, null);
		vs.findViewById(R.id.tv_sorry).setSelected(true);
		sorryStr = "不好意思弄错了";
		vs.findViewById(R.id.tv_sorry).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vs.findViewById(R.id.tv_other).setSelected(false);
						v.setSelected(true);
						sorryStr = "不好意思弄错了";
					}
				});

		vs.findViewById(R.id.tv_other).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						vs.findViewById(R.id.tv_sorry).setSelected(false);
						v.setSelected(true);
						sorryStr = "其他";
					}
				});

		vs.findViewById(R.id.tv_reject).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						waitDialog.dismiss();
						rejectDriver();
					}
				});

		waitDialog = OptionDialog.showSimpleViewDialog(this, vs);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
	}

	private Timer timer;

	/**
	 * Counts down once a second from Global.TIME. At zero it cancels itself and resets times. The
	 * "no answer" prompt is posted only if option is still STATUS_CALL.
	 */
	private void initTimer() {
		// times is changed on the Timer thread and read on the main thread through message 2.
		timer = new Timer();
		times = Global.TIME;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// If Global.TIME were 3, the first three ticks would show 2, 1 and 0. The fourth
				// tick, about 3 s in, ends the countdown.
				if (times <= 0) {
					try {
						timer.cancel();
					} catch (Exception e) {
					}
					times = Global.TIME;
					timer = null;
					if (GApp.instance().option == STATUS_CALL) {
						dialogStatus = 0;
						updateTimer.sendEmptyMessage(3);
					}
				} else {
					times--;
					updateTimer.sendEmptyMessage(2);
				}
			}
		}, 0, 1000);
	}

	/**
	 * Cancels the order held in itemId. The TOKEN_CANCEL_CALL reply clears itemId, option and the
	 * form.
	 */
	private void cancelCall() {
		if (user == null) {
			user = GApp.instance().getUserInfo();
		}
		if (user != null) {
			GApp.instance()
					.getHttpManager()
					.cancelCallCar(this, user.uid, itemId, TOKEN_CANCEL_CALL);
		}
	}

	/**
	 * Asks the server to keep looking for a driver for itemId. Nothing is sent when user is null.
	 */
	private void waitCall() {
		if (user != null) {
			GApp.instance()
					.getHttpManager()
					.continueWait(this, user.uid, itemId, TOKEN_CONTINUM_CALL);
		}
	}

	/**
	 * Sends the chosen reason with itemId. The reply lands in the default branch of onSuccessful,
	 * which sets option to 0.
	 */
	private void rejectDriver() {
		if (!StringUtil.isEmptyString(sorryStr)) {
			GApp.instance()
					.getHttpManager()
					.rejectDriver(this, user.uid, itemId, sorryStr,
							TOKEN_REJECT_DRIVER);
		}
	}

	/**
	 * Accepts the driver for itemId. The reply's TOKEN_ACCEPT_DRIVER case sets STATUS_DOING.
	 */
	private void acceptDriver() {
		GApp.instance()
				.getHttpManager()
				.receptDriver(this, user.uid, itemId, TOKEN_ACCEPT_DRIVER);
	}

	/**
	 * Set in onResume and cleared in onPause. The STATUS_ORDER poll branch opens the driver dialog
	 * only while this is true.
	 */
	public static boolean isForeground = false;
	public static String KEY_MESSAGE = "msg";
	public static String MESSAGE_RECEIVED_ACTION = "received_acion";

	/**
	 * Shows the offline toast only when passed true; every call in this class passes false.
	 */
	private void checkNet(boolean ishow) {
		if (ishow) {
			ToastUtil.showShort("您现在处于离线状态，请联网享受更优质的服务");
		}
	}

	/**
	 * mBaiduMap.clear also removes the user's own marker, so it is added again before the car
	 * markers. All markers use zIndex 19.
	 */
	public void initOverlay(ArrayList<DriverInfo> mdriver) {

		if (mBaiduMap != null) {
			try {
				if (mBaiduMap != null) {
					mBaiduMap.clear();
				}
			} catch (Exception e) {
			}

			addToMyOverlay(myLatLng);

			// One car marker is added for each driver's lat/lng. A failing addOverlay is ignored,
			// so the rest are still drawn.
			for (int i = 0; i < mdriver.size(); i++) {
				DriverInfo minfo = mdriver.get(i);
				LatLng mLng = new LatLng(minfo.lat, minfo.lng);
				BitmapDescriptor bdA = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_car);
				OverlayOptions ooA = new MarkerOptions().position(mLng).icon(
						bdA).zIndex(19).draggable(false);
				try {
					mBaiduMap.addOverlay(ooA);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Marks and centres on the user's position, then asks for nearby drivers. That reply clears
	 * the map and draws both kinds of marker.
	 */
	public void initMyOverlay(LatLng mlatLng) {
		addToMyOverlay(mlatLng);
		checkNet(false);
		if (mlatLng != null) {
			httpGetPoi(mlatLng);
		}
	}

	private void addToMyOverlay(LatLng mlatLng) {
		if (mBaiduMap != null && mlatLng != null) {
			BitmapDescriptor bdA = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_mylocation);
			OverlayOptions ooA = new MarkerOptions().position(mlatLng)
					.icon(bdA).zIndex(19).draggable(false);
			try {
				mBaiduMap.addOverlay(ooA);
			} catch (Exception e) {
			}
			// newLatLng only moves the centre; the zoom set in init stays.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mlatLng);
			mBaiduMap.setMapStatus(u);
		}
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		isForeground = true;
		super.onResume();
		checkNet(false);

		// Prefers the last known location and only asks for a new fix when none is cached. Nothing
		// is drawn before onStart has set mBaiduMap.
		if (mBaiduMap != null) {
			LatLng lat = MyLocationManager.getInstance().getLastKnowLocation();
			if (lat != null) {
				myLatLng = lat;
				initMyOverlay(lat);
			} else {
				initMe();
			}
		}
		// Reloads the stored order id so polling after a restart still asks about the same order.
		// The default is 0.
		itemId = UserPrefManager.getPrefLong("itemid", 0);

		// Polling starts only when the order screen is not open. initLongHttp stops itself on its
		// first tick unless option is STATUS_CALL.
		if (!isOrder) {
			initLongHttp();
		}
		checkIn();
		// Restores the screen for the shared call state: STATUS_DOING shows the accepted-order
		// line, and 0 brings back the call buttons.
		if (GApp.instance().option == STATUS_DOING) {
			showStatus("已接受订单，点击查看");
			imgPath = "";
			showPopUp(false);
		}
		if (GApp.instance().option == 0) {
			hideStatus();
		}
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		isForeground = false;
		// stopTimer cancels only the polling timer. The countdown Timer is left running.
		stopTimer();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Overlays are cleared and the map reference dropped, and the address timer is cancelled
		// if it is still set.
		if (mBaiduMap != null) {
			try {
				mBaiduMap.clear();
			} catch (Exception e) {
			}
			mBaiduMap = null;
		}
		selectedStr = "";
		if (tt != null) {
			tt.cancel();
		}
	}

	@Override
	public void onNetError(int code, String msg, int arg2, int token) {
		// Every failed request gets the same network toast, whatever its token, and option is not
		// changed.
		ToastUtil.showShort("请检查网络！");
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int resultCode, int token) {

		// dismissDialog runs first for every token, before the branch for that token.
		dismissDialog();
		switch (token) {
		// Only a successful accept marks the order as taken (STATUS_DOING) and ends polling.
		case TOKEN_ACCEPT_DRIVER:
			if (resultData != null && resultData.isSuccess()) {
				itemId = 0;
				showStatus("已接受订单，点击查看");
				selectedStr = "";
				imgPath = "";
				GApp.instance().option = STATUS_DOING;
				stopTimer();
			}
			break;
		case TOKEN_CANCEL_CALL:
			// Only a null reply is skipped here; any non-null reply is treated as a cancel.
			if (resultData != null) {
				itemId = 0;
				GApp.instance().option = 0;
				selectedStr = "";
				stopTimer();
				imgPath = "";
				ToastUtil.showShort("取消成功！");
			}
			break;
		case TOKEN_CONTINUM_CALL:
			break;
		case TOKEN_CALL_CARD:
			// The form selection is cleared and the order screen's hold on polling ends, whether
			// the call succeeded or not.
			selectedStr = "";
			imgPath = "";
			isOrder = false;
			if (resultData != null && resultData.isSuccess()) {
				try {
					JSONObject obj = new JSONObject(resultData.getDataStr());
					if (obj != null && obj.has("data")) {
						JSONObject root = obj.optJSONObject("data");
						if (root != null && root.has("ord_id")) {
							// The server's ord_id becomes itemId and is stored, then polling
							// starts with option STATUS_CALL.
							itemId = root.optLong("ord_id");
							UserPrefManager.setPrefLong("itemid", itemId);
							GApp.instance().option = STATUS_CALL;
							initLongHttp();
							selectedStr = "";
							ToastUtil.showShort("呼叫成功");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		case TOKEN_GETORDER:
			if (resultData != null && resultData.isSuccess()) {
				GApp.instance().option = STATUS_DOING;
				if (GApp.instance().option == STATUS_DOING) {
					imgPath = "";
					showPopUp(false);
					showStatus("已接受订单，点击查看");
				}
			}
			break;
		case TOKEN_GET_POIS:
			if (resultData != null && resultData.isSuccess()) {
				// The reply's parser holds the driver list. When that list is null, the previous
				// drivers are drawn again.
				DriverPoiParser p = (DriverPoiParser) resultData.inflater();
				ArrayList<DriverInfo> mm = p.drivers;
				if (mm != null) {
					drivers.clear();
					drivers.addAll(mm);
					initOverlay(drivers);
				} else {
					initOverlay(drivers);
				}
			}
			break;
		case TOKEN_LONG_HTTP:
			if (resultData != null && resultData.isSuccess()) {
				SigleOrderParser p = (SigleOrderParser) resultData.inflater();
				// The parser is fed the raw data string before status and order are read.
				p.parser(resultData.getDataStr());
				item_status = p.status;
				KdOrderInfo ko = p.order;
				// STATUS_ORDER means a driver was assigned and is shown only in the foreground while
				// still waiting. STATUS_DOING means accepted, STATUS_CANCEL ends the call and restores
				// the buttons, and STATUS_FINISH is stored as the option. Each of STATUS_FINISH and
				// STATUS_CANCEL clears itemId and stops polling.
				switch (item_status) {
				case STATUS_ORDER:
					// A STATUS_ORDER reply with no order only closes the current dialog.
					if (ko == null) {
						if (waitDialog != null) {
							waitDialog.dismiss();
						}
					} else {
						if (isForeground) {
							if (waitDialog != null) {
								waitDialog.dismiss();
							}
							itemId = ko.orderId;
							if (GApp.instance().option == STATUS_CALL) {
								receptDialog(ko.driver);
							}
						}
					}
					break;
				case STATUS_DOING:
					GApp.instance().option = STATUS_DOING;
					showStatus("已接受订单，点击查看");
					break;
				case STATUS_CANCEL:
					GApp.instance().option = 0;
					itemId = 0;
					stopTimer();
					hideStatus();
					break;
				case STATUS_FINISH:
					GApp.instance().option = STATUS_FINISH;
					itemId = 0;
					stopTimer();
					break;
				}
			}
			break;
		default:
			// Every token without its own case, including TOKEN_REJECT_DRIVER, resets the call
			// state to 0.
			GApp.instance().option = 0;
			break;

		}
	}

	/**
	 * True from the tv_order tap until OrderActivity returns without RESULT_OK or a call reply
	 * arrives. The polling thread and checkIn both read it.
	 */
	private boolean isOrder = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK the returned order is sent through httpCall; otherwise the form comes
		// back and polling may run again.
		if (requestCode == CODE_ORDER) {
			if (resultCode == RESULT_OK) {
				showPopUp(false);
				if (data != null) {
					KdOrderInfo kd = (KdOrderInfo) data
							.getSerializableExtra("info");
					if (kd != null) {
						httpCall(kd);
					}
				}
			} else {
				isOrder = false;
				showPopUp(true);
			}
		} else if (requestCode == REQUEST_TAKE_PHOTO) {
			if (picDialog != null) {
				picDialog.dismiss();
			}
			if (resultCode == RESULT_OK) {
				// The photo is read from tempinfile, the path passed to the camera.
				f = new File(tempinfile);
				Uri u = Uri.fromFile(f);
				if (u != null) {
					showPic(u);
				}
			}
		} else if (requestCode == REQUEST_SELECT_PHOTO) {
			if (picDialog != null) {
				picDialog.dismiss();
			}
			if (resultCode == RESULT_OK && data != null) {
				Uri url = data.getData();
				if (url != null) {
					showPic(url);
				}
			}
		} else if (requestCode == TOKEN_LOGIN) {
			if (resultCode == RESULT_OK) {
				if (GApp.instance().isLogin()) {
					user = GApp.instance().getUserInfo();
				}
			} else {
				user = null;
			}
		} else if (requestCode == 44 && resultCode == RESULT_OK) {
			if (waitDialog != null) {
				waitDialog.dismiss();
				if (dd != null) {
					dd.dismiss();
				}
				hideStatus();
				imgPath = "";
				showPopUp(true);
			}
		}
	}

	/**
	 * Time in ms of the last back press, used for the 1500 ms exit window.
	 */
	private long current = 0;

	@Override
	public void onBackPressed() {
		// In form mode, a second back press within 1500 ms stops polling and ends the process. In
		// voice mode, back closes the panel and rebuilds the form, including the photo.
		if (status == 0) {
			if (System.currentTimeMillis() - current <= 1500) {
				stopTimer();
				super.onBackPressed();
				System.exit(0);
			} else {
				current = System.currentTimeMillis();
				ToastUtil.showShort("再单击一次退出");
			}
		} else if (status == 1) {
			status = 0;
			audioPath = "";
			showPopUp(true);
			if (addIv != null && !StringUtil.isEmptyString(imgPath)) {
				addIv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
				if (delIv != null) {
					delIv.setVisibility(View.VISIBLE);
				}
			} else {
				if (delIv != null) {
					delIv.setVisibility(View.GONE);
				}
			}
			audioView.setVisibility(View.GONE);
		}

	}

	/**
	 * Polls the order status every Global.HTTP_TIME ms from a Timer thread. The first poll that
	 * finds no user, option other than STATUS_CALL, or isOrder set stops the timer.
	 */
	private synchronized void initLongHttp() {
		// Each call creates a new Timer, with the first tick at once. user and isOrder are read on
		// the Timer thread.
		ttimer = new Timer();
		ttimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (user == null) {
					user = GApp.instance().getUserInfo();
				}
				if (user != null && GApp.instance().option == STATUS_CALL
						&& !isOrder) {
					GApp.instance()
							.getHttpManager()
							.getMyReport(MainActivity.this, user.uid, itemId,
									TOKEN_LONG_HTTP);
				} else {
					// Called from the Timer thread; synchronized keeps it from racing with
					// initLongHttp on ttimer.
					stopTimer();
				}
			}
		}, 0, Global.HTTP_TIME);
	}

	private synchronized void stopTimer() {
		// times is reset here too, so a countdown that is still running starts over from
		// Global.TIME.
		times = Global.TIME;
		if (ttimer != null) {
			ttimer.cancel();
			ttimer = null;
		}
	}

	/**
	 * Reloads user on every call, then asks the server for a current order (argument 2) unless the
	 * order screen is open. A success marks STATUS_DOING and shows the status line.
	 */
	private void checkIn() {
		user = GApp.instance().getUserInfo();
		if (user != null && !isOrder) {
			GApp.instance().getHttpManager()
					.getMyOrdering(this, user.uid, 2, TOKEN_GETORDER);
		}
	}
}
