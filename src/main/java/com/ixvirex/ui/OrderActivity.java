/*
 * Lets the user edit a booking (date, time, place and up to three service types) that arrives as a
 * KdOrderInfo extra, and returns a new KdOrderInfo through the activity result. initView pre-fills
 * the fields from the incoming order and seeds selectedStr. onClick opens pickers whose listeners
 * stage values in daysStr and timeStr until the positive button copies them into the text views.
 * The service-type dialog works on carList, whose checked flags are rebuilt from selectedStr each
 * time it opens. Submitting checks the type and then the place, and orderIt attaches the result to
 * the same intent that launched the activity.
 */
package com.ixvirex.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvirex.GApp;
import com.ixvirex.base.BaseActivity;
import com.ixvirex.entry.CardType;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.entry.KdOrderInfo;
import com.ixvirex.ui.help.CardSelectAdapter;
import com.ixvirex.ui.help.MyDatePicker;
import com.ixvirex.ui.help.MyTimePicker;
import com.ixvirex.utils.OptionDialog;
import com.ixvirex.utils.TimeUtil;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.StringUtil;
import com.mlib.utils.ToastUtil;
import com.valterel.kdapp.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 预约派单
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener, UICallBack
{
	/**
	 * Compared in onSuccessful to pick out the order response among callbacks arriving through
	 * this UICallBack.
	 */
	private static final int TOKEN_ORDER_CALL = 562;

	KDUserInfo user = null;

	private String addr = "";
	private String take_date = "";
	private String car_type = "";
	
	/**
	 * Extra name used both for the incoming order and for the edited order placed on the result
	 * intent.
	 */
	public static final String key = "info";
	
	TextView ordTimeTv;
	TextView ordDateTv;
	EditText ordPlaceEt;
	TextView ordTypeTv;
	
	/**
	 * Staged picker values: set when a picker opens and on each change, copied into the text view
	 * only by that picker's positive button, and cleared by its negative button.
	 */
	String daysStr = "";
	String timeStr = "";
	
	Dialog cardDialog = null;
	ArrayList<CardType> cardTypes = null;
	ArrayList<CardType> cacheCardTypes = null;
	ArrayList<String> selectedCardTypes = new ArrayList<String>();
	/**
	 * Last confirmed service types as a comma-separated list such as "A,B"; seeded from the
	 * incoming order and replaced when the type dialog is confirmed.
	 */
	String selectedStr = "";
	
	/**
	 * Launching intent, kept so orderIt can attach the result to it.
	 */
	Intent it;
	KdOrderInfo order;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_order);
		initView();
    }
	
    private void initView()
    {
    	it = getIntent();
    	// The caller must supply this extra, because order is dereferenced just below and a
    	// missing extra throws NullPointerException during onCreate.
    	order = (KdOrderInfo) it.getSerializableExtra(key);
    	user = GApp.instance().getUserInfo();
    	
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.include_title_tv)).setText("预约");
		((TextView)findViewById(R.id.include_more_tv)).setText("");
		findViewById(R.id.tv_order_it).setOnClickListener(this);
		
		ordTimeTv = (TextView) findViewById(R.id.tv_order_time);
		ordTimeTv.setOnClickListener(this);
		ordTimeTv.setText(order.getTime());
		
		ordDateTv = (TextView) findViewById(R.id.tv_order_date);
		ordDateTv.setOnClickListener(this);
		ordDateTv.setText(order.getDate());
		
		ordPlaceEt = (EditText) findViewById(R.id.tv_order_place);
		ordPlaceEt.setOnClickListener(this);
		ordPlaceEt.setText(order.orderAddr);
		
		ordTypeTv = (TextView) findViewById(R.id.tv_order_card_type);
		ordTypeTv.setOnClickListener(this);
		ordTypeTv.setText(order.cardType);
		// Seeding selectedStr opens the type dialog with the incoming types already checked, and
		// lets a submit pass without reopening the dialog.
		selectedStr = order.cardType;
		// Fills carList with every service type, all unchecked.
		initCar();
    }
    
    /**
     * Callers receive the edited order in onActivityResult under the given request code and read
     * it back with key.
     */
    public static void startOrderActivity(Activity c, KdOrderInfo info, int code)
    {
    	Intent it = new Intent(c, OrderActivity.class);
    	it.putExtra(key, info);
    	c.startActivityForResult(it, code);
    }
    
    /**
     * Builds a new KdOrderInfo from the values captured in onClick and returns it on the launching
     * intent with RESULT_OK.
     */
    private void orderIt()
    {
    	// A fresh object is built rather than the received one being edited, so fields not set
    	// here are not carried over from the incoming order; from is fixed at 2 and picUrl is
    	// emptied.
    	KdOrderInfo ord = new KdOrderInfo();
    	ord.cardType = car_type;
		ord.from = 2;
		ord.orderAddr = addr;
		ord.orderDate = take_date;
		ord.picUrl = "";
		
		// Because the launching intent is reused as the result, the returned extra replaces the
		// incoming one under the same key.
		it.putExtra(key, ord);
		this.setResult(RESULT_OK, it);
		this.finish();
	}

	@Override
    public void onClick(View v)
    {
		switch (v.getId())
        {
            case R.id.tv_order_it:
                addr = ordPlaceEt.getText().toString();
            			
        		// The date and time texts are joined with one space, so a date text X and time
        		// "9:5" give "X 9:5". The format is not checked, so two empty fields give a single
        		// space.
        		take_date = ordDateTv.getText().toString() + " " + ordTimeTv.getText().toString();
        		
        		car_type = selectedStr;
        		
        		// The service type is checked before the place, so when both are missing only the
        		// type prompt is shown.
        		if (car_type==null || "".equals(car_type))
        		{
        			ToastUtil.showShort("请先选服务类型！");
        		}
        		else if (addr==null || "".equals(addr))
        		{
        			ToastUtil.showShort("请输入交易地点！");
        		}
        		else
        		{
        			orderIt();
        		}
                break;
            case R.id.include_backBtn:
                // Back returns RESULT_CANCELED with no extra, so the caller keeps its own order.
                setResult(Activity.RESULT_CANCELED);
                OrderActivity.this.finish();
                break;
            case R.id.tv_order_time:
                String time = ordTimeTv.getText().toString();
                // Starting timeStr at the shown text means confirming without touching the wheels
                // writes the same text back.
                timeStr = time;
                if (time==null || "".equals(time))
                {
                	// An empty field falls back to the current time so the picker opens at now;
                	// getTime then splits that value on ':'.
                	time = TimeUtil.getSimpleTime(System.currentTimeMillis());
                }
                int hour = getTime(time, 1);
                int min = getTime(time, 2);
                TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    	// Values are not zero-padded, so 9 hours 5 minutes is staged as "9:5".
                    	timeStr = (hourOfDay+":"+minute);
                    }
                };
                
                MyTimePicker timeDialog = new MyTimePicker(this, timeSetListener, hour, min, true);
                timeDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	ordTimeTv.setText(timeStr);
                        dialog.dismiss();
                    }
                });
                timeDialog.setTimeChangeListener(new MyTimePicker.TimeChangeListener() {
                    @Override
                    public void onTimeChange(View v, int hour, int min) {
                    	// Both this listener and onTimeSet stage the choice, and the positive
                    	// button reads whichever value was staged last.
                    	timeStr = (hour+":"+min);
                    }
                });
                
                timeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling clears only the staged value; the text view keeps its
                        // previous text.
                        timeStr = "";
                        dialog.dismiss();
                    }
                });
                timeDialog.show();
                break;
            case R.id.tv_order_date:
                String date = ordDateTv.getText().toString();

                daysStr = date;

                int year ;
                // With no date shown, today's date is parsed and staged in daysStr, so confirming
                // without a change writes today in the same unpadded year-month-day form.
                if(date == null || "".equals(date)){
                    date = TimeUtil.getSimpleDate(System.currentTimeMillis());
                    year = getYearDate(date,1);
                    int month = getYearDate(date,2);
                    int day = getYearDate(date,3);
                    daysStr = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
                }
                // Parses the shown text, or the fallback, again; getYearDate returns -1 for
                // anything that does not split into exactly three parts on '-'.
                year =  getYearDate(date,1);
                int month = getYearDate(date,2);
                int day = getYearDate(date,3);
                MyDatePicker datePicker = new MyDatePicker(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    }
                }, year,month-1,day);

                datePicker.setDateChangeListener(new MyDatePicker.DateChangeListener() {
                    @Override
                    public void onDateChange(View v, int year, int month, int day) {
                        // java.sql.Date is used here only to give Calendar the current time.
                        Date now = new Date(System.currentTimeMillis());// 获取当前日期

                        Calendar calender = Calendar.getInstance();
                        calender.setTime(now);
                        int curYear = calender.get(Calendar.YEAR);
                        int curMonth = calender.get(Calendar.MONTH);
                        int curDay = calender.get(Calendar.DATE);
                        // The checks run year, then month, then day, so a date before today only
                        // shows a toast and leaves daysStr at its previous value, while today or
                        // later is staged. For example, picking month index 2 stages the month as
                        // 3.
                        if (year<curYear){
                            ToastUtil.showShort("请设置正确的时间");
                        }
                        else if (year==curYear && curMonth>month){
                            ToastUtil.showShort("请设置正确的时间");
                        }
                        else if (year==curYear && curMonth==month && curDay>day){
                            ToastUtil.showShort("请设置正确的时间");
                        }else {
                            daysStr = String.valueOf(year) + "-" + String.valueOf(month+1) + "-" + String.valueOf(day);
                        }

                    }
                });
                // Confirm copies the last accepted date into the field, so a rejected choice keeps
                // the earlier one.
                datePicker.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ordDateTv.setText(daysStr);
                        dialog.dismiss();
                    }
                });
                datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        daysStr = "";
                        dialog.dismiss();
                    }
                });
                datePicker.show();
                break;
            case R.id.tv_order_card_type:
                showCardType();
                break;
            default:
                break;
        }
    }

    private void initCar(){
        // Clearing first turns this into a reset: each call leaves one unchecked CardType per
        // entry of the car string array, in array order.
        carList.clear();
        String[] lz = getResources().getStringArray(R.array.car);
        for (int i = 0; i < lz.length; i++) {
            CardType tmp = new CardType();
            tmp.type = lz[i];
            tmp.checked = false;
            carList.add(tmp);
        }
    }

    private void showCardType(){
        // Restores the checked flags from selectedStr before the list is shown: all unchecked when
        // it is empty, otherwise the matching names are checked.
        if (StringUtil.isEmptyString(selectedStr)){
            initCar();
        }else {
            initList(selectedStr);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.view_card_type_list,null);
        ListView listView = (ListView) view.findViewById(R.id.card_type_list);
        CardSelectAdapter adapter = new CardSelectAdapter(this,carList);
        adapter.setSelectListener(new CardSelectAdapter.SelectListener() {
            @Override
            public void onSelected(View view, int postion) {
                // Tapping a checked row unchecks it. An unchecked row is checked only while
                // isLimit reports fewer than three checked rows; otherwise a toast is shown and
                // nothing changes.
                CardType ptype = carList.get(postion);
                if (ptype.checked){
                    view.setSelected(false);
                    ptype.checked = false;
                }else {
                    if (isLimit()){
                        view.setSelected(true);
                        ptype.checked = true;
                    }else {
                        ToastUtil.showShort("最多可以选3种");
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // Both buttons dismiss the dialog through the cardDialog reference returned by
        // OptionDialog.
        cardDialog = OptionDialog.showCustomViewDialog(this, null, view, "确定", "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Confirm commits the checked rows as the new selectedStr; an empty result shows a
                // prompt in the label instead of leaving it blank.
                selectedStr = getStrFromCarList();
                if (selectedStr==null || "".equals(selectedStr)){
                    ordTypeTv.setText("请选择打车类型");
                }else {
                    ordTypeTv.setText(selectedStr);
                }
                cardDialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Cancel resets every flag and re-checks the committed selection, which discards
                // the taps made in this session.
                initCar();
                initList(selectedStr);
                cardDialog.dismiss();
            }
        });
    }

    /**
     * Returns false as soon as a third checked entry is counted, so with 0 to 2 checked another
     * can be added and with 3 it cannot.
     */
    private boolean isLimit(){
        int count = 0;
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).checked){
                if (carList.get(i).checked){
                   count ++;
                    if (count>=3){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Joins the checked type names in list order, each prefixed by a comma, then cuts the leading
     * comma. For example, checked A and C build ",A,C" and return "A,C"; with nothing checked it
     * returns "".
     */
    private String getStrFromCarList(){
        String str = "";
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).checked){
                str = str +","+(carList.get(i).type);
            }
        }
        if (!StringUtil.isEmptyString(str)){
            str = str.substring(1,str.length());
        }
        return str;
    }

    public class CarItem {
        public String carType = "";
        public boolean ischeck = false;
    }

    /**
     * Entries shown in the service-type dialog, each holding a type name and a checked flag that
     * the dialog toggles.
     */
    ArrayList<CardType> carList = new ArrayList<>();

	/**
	 * Checks each carList entry whose type equals one of the comma-separated names; names not in
	 * the list are ignored and flags already set stay set. An empty string resets the list
	 * instead.
	 */
	private void initList(String str){
        if (!StringUtil.isEmptyString(str)){
            String[] carStr = str.split(",");
            for (int i = 0; i < carStr.length; i++) {
                for (int j = 0; j < carList.size(); j++) {
                    if (carList.get(j).type.equals(carStr[i])){
                        carList.get(j).checked = true;
                    }
                }
            }
        }else {
            initCar();
        }
    }

	@Override
    public void onNetError(int arg0, String arg1, int arg2, int arg3)
    {
	    dismissDialog();
	    ToastUtil.showShort("网络故障！");
    }

	/**
	 * Only a successful response carrying TOKEN_ORDER_CALL closes the screen with RESULT_OK; a
	 * failed one shows the server message and keeps the screen open.
	 */
	@Override
    public void onSuccessful(ResultData result, int arg1, int token)
    {
	    dismissDialog();
	    if (TOKEN_ORDER_CALL==token && result!=null)
	    {
	    	if (result.isSuccess())
	    	{
	    		this.setResult(Activity.RESULT_OK);
	    		finish();
	    	}
	    	else
	    	{
	    		ToastUtil.showShort(result.messageDes);
	    	}
	    }
    }



    /**
     * Splits a year-month-day string on '-' and returns part 1, 2 or 3 as a number; for parts 3
     * and 7 as month and day, index 2 returns 3. Any other index, an empty string or a part count
     * other than three gives -1, and a non-numeric part makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int getYearDate(String date,int index){
        if (date == null || "".equals(date)){
            return -1;
        }
        String tmp[] = date.split("-");
        if (tmp==null || tmp.length!=3) return -1;
        int value = -1;
        if (index == 1){
            value = Integer.valueOf(tmp[0]);
        }else if (index == 2){
            value = Integer.valueOf(tmp[1]);
        }else if (index == 3){
            value = Integer.valueOf(tmp[2]);
        }
        return value;
    }

    /**
     * Splits "hour:minute" on ':' and returns the first part for index 1 or the second for index
     * 2, so "9:05" gives 9 and 5. Parts after the second are ignored, and an empty string, a
     * single part or any other index gives -1.
     */
    private int getTime(String date,int index){
        if (date == null || "".equals(date)){
            return -1;
        }
        String tmp[] = date.split(":");
        if (tmp==null || tmp.length<2) return -1;
        int value = -1;
        if (index == 1){
            value = Integer.valueOf(tmp[0]);
        }else if (index == 2){
            value = Integer.valueOf(tmp[1]);
        }
        return value;
    }
}
