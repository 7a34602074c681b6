/*
 * Lets the user set a first nickname, change the nickname or change the mobile number, with the
 * mode chosen by the "flag" extra that startUserInfo puts in the intent. initView inflates the
 * matching ViewStub and wires its controls; if GApp holds no user it starts LoginActivity with
 * request 11, and onActivityResult re-runs initView after a successful login or cancels this
 * screen otherwise. Clicks validate the input and start HTTP calls tagged with TOKEN_ constants,
 * and onSuccessful dispatches on that token, saves the changed field into the stored user, sets
 * RESULT_OK and finishes. A mobile change first requests an SMS code, after which a Timer and
 * updateHandler count down on the code button.
 */
package com.ixvirex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirex.GApp;
import com.ixvirex.Global;
import com.ixvirex.base.BaseActivity;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.utils.Utils;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.StringUtil;
import com.mlib.utils.ToastUtil;
import com.valterel.kdapp.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 个人信息修改/完善
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, UICallBack {

	public static final int FLAG_ADD_NIKE = 0;// 添加昵称

	public static final int FLAG_CHG_MOBILE = 1;// 修改手机号

	public static final int FLAG_CHG_NIKE = 2;// 修改昵称

	/**
	 * Request tokens handed to the HTTP manager and returned as the token argument of
	 * onSuccessful, which switches on them to pick the handling branch.
	 */
	private static final int TOKEN_ADD_NIKE = 305;

	private static final int TOKEN_CHG_NIKE = 306;
	
	private static final int TOKEN_CHG_MOBILE = 310;
	
	private static final int TOKEN_SEND_CODE=312;
	
	private TextView codeTv;
	
	EditText codeEt;

	/**
	 * Holds FLAG_ADD_NIKE until initView reads the intent, and stays FLAG_ADD_NIKE when the intent
	 * carries no flag.
	 */
	int flag = FLAG_ADD_NIKE;

	EditText nikeEt;

	EditText mobileEt;

	TextView moreTv;

	/**
	 * The nickname last read from the input; onSuccessful writes this value into the stored user,
	 * so it must be set before the request goes out.
	 */
	String uname = "";

	/**
	 * The mobile number read in onClick; onSuccessful stores this value after a successful change.
	 */
	String mobile = "";

	KDUserInfo user;
	
	private Timer timer=null;
	
	/**
	 * -2 means no countdown is running and a new code may be requested; otherwise it is the number
	 * of seconds left.
	 */
	private int time=-2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chg_userinfo);
		initView();
	}

	@SuppressLint("CutPasteId")
	private void initView() {
		// initView also runs again after a successful login. A stub inflated on the first pass is gone
		// then, and its views are looked up in the content instead.
		flag = getIntent().getIntExtra("flag", FLAG_ADD_NIKE);
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		switch (flag) {
		case FLAG_ADD_NIKE:
			((TextView) findViewById(R.id.include_title_tv)).setText("填写资料");
			ViewStub vst1 = (ViewStub) findViewById(R.id.view_nick);
			View nicView = vst1.inflate();
			nikeEt = (EditText) nicView.findViewById(R.id.edit_nike);
			moreTv = (TextView) findViewById(R.id.include_more_tv);
			moreTv.setVisibility(View.VISIBLE);
			moreTv.setText("提交");
			moreTv.setOnClickListener(this);
			break;
		case FLAG_CHG_MOBILE:
			((TextView) findViewById(R.id.include_title_tv)).setText("修改手机号码");
			moreTv = (TextView) findViewById(R.id.include_more_tv);
			moreTv.setVisibility(View.INVISIBLE);
			ViewStub vst2 = (ViewStub) findViewById(R.id.view_pwd);
			View moView = vst2 != null ? vst2.inflate() : findViewById(android.R.id.content);
			TextView okTv = (TextView) moView.findViewById(R.id.tv_submit);
			okTv.setOnClickListener(this);
			mobileEt=(EditText) moView.findViewById(R.id.edit_mobile);
			codeEt = (EditText) moView.findViewById(R.id.et_code);
			codeTv = (TextView)moView.findViewById(R.id.tv_code);
			codeTv.setOnClickListener(this);
			user = GApp.instance().getUserInfo();
			if (user != null) {
				mobileEt.setHint("请输入手机号码");
			}else{
				// Request code 11 is the one onActivityResult checks before re-running initView.
				LoginActivity.startLoginActivity(this, 11);
			}
			break;
		case FLAG_CHG_NIKE:
			((TextView) findViewById(R.id.include_title_tv)).setText("修改昵称");
			ViewStub vst3 = (ViewStub) findViewById(R.id.view_nick);
			View nView = vst3 != null ? vst3.inflate() : findViewById(android.R.id.content);
			nikeEt = (EditText) nView.findViewById(R.id.edit_nike);
			moreTv = (TextView) findViewById(R.id.include_more_tv);
			moreTv.setVisibility(View.VISIBLE);
			moreTv.setText("保存");
			moreTv.setOnClickListener(this);
			 user = GApp.instance().getUserInfo();
			if (user != null) {
				nikeEt.setText(user.nikeName);
			}else{
				LoginActivity.startLoginActivity(this, 11);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * The task runs first at once and then every 1000 ms on the Timer's own thread, so it only
	 * posts message 1 and the label is changed on the main thread. For example, starting at 3 the
	 * runs leave 2, 1 and 0; the third run then resets time to -2 and cancels the timer.
	 */
	private void initTime(){
		timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time--;
				updateHandler.sendEmptyMessage(1);
				if(time<=0){
					time=-2;
					timer.cancel();
				}
			}
		}, 0, 1000);
	}
	/**
	 * Reads the shared time field when the message is handled, not when it was sent, so the last
	 * message may see 0 or -2; both are at most 0 and restore the plain label.
	 */
	private Handler updateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				codeTv.setText("重新获取("+time+"秒)");
				codeTv.setSelected(true);
				if(time<=0){
				codeTv.setText("重新获取");
				codeTv.setSelected(false);
				}
			}
		}
	};

	/**
	 * The caller receives RESULT_OK under requestCode after a successful save, and RESULT_CANCELED
	 * when the back button is pressed.
	 */
	public static void startUserInfo(Activity from, int flag, int requestCode) {
		Intent i = new Intent(from, UserInfoActivity.class);
		i.putExtra("flag", flag);
		from.startActivityForResult(i, requestCode);
	}

	private void httpAddNike() {
		// Reads the user from GApp here because the add-nickname branch of initView never loads
		// the user field.
		KDUserInfo userInfo = GApp.instance().getUserInfo();
		if (userInfo != null) {
			showProgressDialog("提交数据...");
			GApp.instance().getHttpManager()
			.addNikeName(this, uname, userInfo.uid, userInfo.utoken, TOKEN_ADD_NIKE);
		}else{
			LoginActivity.startLoginActivity(this, 11);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:
			Utils.hideSoftInputMethod(v);
			// While a countdown is running, clicks on the code button are ignored.
			if(time!=-2){
				return;
			}
			mobile=mobileEt.getText().toString();
			if(StringUtil.isEmptyString(mobile)){
				ToastUtil.showShort("请输入手机号码！");
				return;
			}else {
				// Numbers shorter than 11 characters are rejected before the pattern check in
				// StringUtil.
				if(mobile.length()<11 || !StringUtil.isPhoneNumberValid(mobile)){
					ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
					return;
				}
				httpSend(mobile);
			}
			break;
		case R.id.tv_submit:
			switch (flag) {
			case FLAG_CHG_MOBILE:
				mobile=mobileEt.getText().toString();
				if(StringUtil.isEmptyString(mobile)){
					ToastUtil.showShort("请输入手机号码！");
					return;
				}else {
					if(mobile.length()<11 || !StringUtil.isPhoneNumberValid(mobile)){
						ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
						return;
					}
				}
				String code=codeEt.getText().toString();
				// The code is checked only for being non-empty; the server decides whether it
				// matches.
				if(code==null || "".equals(code)){
					ToastUtil.showShort("请填写验证码！");
					return;
				}
				httpUpdateMobile(mobile,code);
				break;
			case FLAG_CHG_NIKE:
				uname = nikeEt.getText().toString();
				if (uname == null || "".equals(uname)) {
					ToastUtil.showShort("您还没提交昵称呢！");
				} else {
					httpUpdateNike(uname);
				}
				break;
			}
			break;
		case R.id.include_backBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// The header action button; only this path applies the 8-character limit, which counts
		// UTF-16 units, so eight Chinese characters pass and a ninth is rejected.
		case R.id.include_more_tv:
			uname = nikeEt.getText().toString();
			if (uname == null || "".equals(uname)) {
				ToastUtil.showShort("您还没提交昵称呢！");
			} else {
				if(uname!=null && uname.length()>8){
					ToastUtil.showShort("昵称在8个汉字之内！");
					return;
				}
				if (flag == FLAG_CHG_NIKE) httpUpdateNike(uname); else httpAddNike();
			}
			break;
		}
	}

	private void httpUpdateNike(String nike) {
		// Relies on the user field loaded by initView; when it is null no request is sent and no
		// message is shown.
		if (user != null) {
			showProgressDialog("修改中...");
			GApp.instance().getHttpManager().updateNikeName(this, user.uid, user.utoken, nike, TOKEN_CHG_NIKE);
		}
	}

	private void httpUpdateMobile(String m,String code) {
		if (user != null) {
			showProgressDialog("修改中...");
			GApp.instance().getHttpManager().updateMobile(this, user.uid, user.utoken, code, m, TOKEN_CHG_MOBILE);
		}
	}
	
	private void httpSend(String mobile){
		showProgressDialog("正在获取验证码...");
		// The reply arrives under TOKEN_SEND_CODE, and only a successful one starts the countdown.
		GApp.instance().getHttpManager().getCode(this, mobile, 4,TOKEN_SEND_CODE);
	}
	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// Only the progress dialog is closed; time is left at -2, so the code button accepts the
		// next request.
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// The progress dialog is closed before dispatching, whatever the token; a null result
		// under the first three tokens shows nothing.
		dismissDialog();
		switch (token) {
		case TOKEN_ADD_NIKE:
			if (resultData != null) {
				if (resultData.isSuccess()) {
					// The user is re-read from GApp and saved again so that the stored copy
					// carries the new nickname.
					KDUserInfo user = GApp.instance().getUserInfo();
					user.nikeName = uname;
					GApp.instance().saveUserInfo(user);
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showShort(resultData.messageDes);
				}
			}
			break;
		case TOKEN_CHG_NIKE:
			if (resultData != null) {
				if (resultData.isSuccess()) {
					KDUserInfo user = GApp.instance().getUserInfo();
					user.nikeName = uname;
					GApp.instance().saveUserInfo(user);
					setResult(RESULT_OK);
					ToastUtil.showShort("修改成功");
					finish();
				} else {
					ToastUtil.showShort(resultData.messageDes);
				}
			}
			break;
		case TOKEN_CHG_MOBILE:
			if (resultData != null) {
				if (resultData.isSuccess()) {
					KDUserInfo user = GApp.instance().getUserInfo();
					user.mobile=mobile;
					GApp.instance().saveUserInfo(user);
					ToastUtil.showShort("修改成功");
					setResult(Activity.RESULT_OK);
					finish();
				}else {
					ToastUtil.showShort(resultData.messageDes);
				}
			} 
			break;
		case TOKEN_SEND_CODE:
			if(resultData!=null){
				if(resultData.isSuccess()){
					ToastUtil.showShort("请注意查收短信！");
					// The countdown starts from Global.TIME seconds, and initTime creates a new
					// Timer for it.
					time=Global.TIME;
					initTime();
				}else {
				  ToastUtil.showShort(resultData.messageDes);	
				}
			}else {
				 ToastUtil.showShort("发送失败！");	
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11 matches the login request started from initView and httpAddNike; a successful login
		// runs initView again with a user now present, and anything else cancels this screen.
		if (requestCode == 11) {
			if (resultCode == Activity.RESULT_OK) {
				initView();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

}
