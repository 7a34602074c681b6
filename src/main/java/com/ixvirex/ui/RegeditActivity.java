/*
 * Registers a new account with a phone number, an SMS verification code and a password typed
 * twice, once the user has ticked the terms box. The code button sends a request only while time
 * holds the idle value -2. A successful send loads a countdown into time, which a Timer decrements
 * each second and a Handler shows on the button, and network or registration errors reset it.
 * Passwords are MD5-hashed before registration is sent; on success the returned user is saved and
 * UserInfoActivity opens, and its OK result closes this screen with RESULT_OK as well.
 */
package com.ixvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirex.GApp;
import com.ixvirex.Global;
import com.ixvirex.base.BaseActivity;
import com.ixvirex.network.http.packet.UserParser;
import com.ixvirex.utils.Utils;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.StringUtil;
import com.mlib.utils.ToastUtil;
import com.valterel.kdapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class RegeditActivity extends BaseActivity implements View.OnClickListener, UICallBack
{
	EditText mobileEt;
	EditText codeEt;
	EditText pwdEt;
	EditText repwdEt;
	
	/**
	 * Passed with each request and compared in onSuccessful to tell the registration reply from
	 * the code reply.
	 */
	private static int TOKEN_REGEDIT = 579;
	private static int TOKEN_SEND_CODE = 547;
	
	/**
	 * Terms-agreement state, toggled by tv_check and required before a submit is accepted.
	 */
	boolean isSelect = false;
	
	private TextView codeTv;
	
	private Timer timer = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_regedit);
		initView();
    }
	
    private void initView()
    {
		findViewById(R.id.include_backBtn).setOnClickListener(this);
		((TextView)findViewById(R.id.include_title_tv)).setText("注册");
		((TextView)findViewById(R.id.include_more_tv)).setText("");
		
		codeTv = (TextView) findViewById(R.id.tv_code);
		codeTv.setOnClickListener(this);
		
		mobileEt = (EditText) findViewById(R.id.et_tel);
		codeEt = (EditText) findViewById(R.id.et_code);
		pwdEt = (EditText) findViewById(R.id.et_pwd);
		repwdEt = (EditText) findViewById(R.id.et_repwd);
		
		findViewById(R.id.tv_check).setOnClickListener(this);
		findViewById(R.id.tv_service).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		
    }
    
    /**
     * No extras are sent; the caller learns of a completed registration through RESULT_OK under
     * the given request code.
     */
    public static void startRegeditActivity(Activity c, int code)
    {
    	Intent it = new Intent(c, RegeditActivity.class);
    	c.startActivityForResult(it, code);
    }
    
	@Override
    public void onClick(View v)
    {
		switch (v.getId())
        {
            case R.id.include_backBtn:
                setResult(Activity.RESULT_CANCELED);
                RegeditActivity.this.finish();
                break;
                
            case R.id.tv_code:
            	Utils.hideSoftInputMethod(v);
            	// -2 means no countdown is running; while a countdown is running, taps are
            	// ignored.
            	if (time==-2)
            	{
            		String mobile = mobileEt.getText().toString();
                	if (mobile==null || "".equals(mobile))
                	{
                		ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
                		return;
                	}
                	// The number must be at least 11 characters long and must also pass
                	// StringUtil's phone check.
                	if (mobile.length() < 11
                			|| !StringUtil.isPhoneNumberValid(mobile))
                	{
                		ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
                		return;
                	}
            		httpSend(mobile);
            	}
            	break;

			case R.id.tv_submit:
				
				String mobile = mobileEt.getText().toString();
				String code = codeEt.getText().toString();
				String pwd = pwdEt.getText().toString();
				String repwd = repwdEt.getText().toString();
				
				// The checks run in this order and only the first failing one is reported.
				if (!isSelect)
				{
					ToastUtil.showShort("你还没有同意条款！");
				}
				else if (mobile==null || "".equals(mobile))
				{
					ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
				}
				else if (mobile.length() < 11
            			|| !StringUtil.isPhoneNumberValid(mobile))
            	{
					ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
            	}
				else if (code==null || "".equals(code))
				{
					ToastUtil.showShort("验证码不能为空！");
				}
				else if (pwd==null || "".equals(pwd))
				{
					ToastUtil.showShort("密码不能为空！");
				}
				else if (pwd.length() < 6
						|| pwd.length() > 20)
				{
					ToastUtil.showShort("密码必须是6-20个数字或字母！");
				}
				else if (repwd==null || "".equals(repwd))
				{
					ToastUtil.showShort("确认新密码！");
				}
				else if (!pwd.equals(repwd))
				{
					ToastUtil.showShort("密码与确认密码不一致！");
				}
				else
				{
					// Both entries are hashed, and since they are already equal, the same digest
					// is sent twice.
					pwd = StringUtil.md5(pwd);
					repwd = StringUtil.md5(repwd);
					httpRegedit(mobile, code, pwd, repwd);
				}
				break;
				
			// Flips isSelect and mirrors it in the view's selected state.
			case R.id.tv_check:
				if(isSelect){
					isSelect = false;
				}else{
					isSelect = true;
				}
				
				v.setSelected(isSelect);
				
				break;
				
			case R.id.tv_service:
				
				Intent showservice = new Intent(RegeditActivity.this,ServiceActivity.class);
				startActivity(showservice);
				
				break;
				
            default:
                break;
        }
    }
	
	private void httpRegedit(String mobile, String code, String pwd, String repwd)
	{
		showProgressDialog("正在注册...");
		GApp.instance().getHttpManager().regedit(this, mobile, code, pwd, repwd, TOKEN_REGEDIT);
	}
	
	private void httpSend(String mobile)
	{
		showProgressDialog("正在获取验证码...");
		// The token routes the reply to the code branch of onSuccessful.
		GApp.instance().getHttpManager().getCode(this, mobile, 1, TOKEN_SEND_CODE);
	}

	/**
	 * Seconds left in the countdown; -2 is the idle value that enables the code button. It is
	 * written by the timer thread and read on the UI thread.
	 */
	private int time = -2; 
	private Handler updateHandler = new Handler()
	{
		@Override
        public void handleMessage(Message msg)
        {
            // The Handler is created with the activity on the main thread, so timer ticks posted
            // here can update the button. With time at 2 the label shows the retry text with 2
            // seconds.
            if (msg.what == 1)
            {
            	codeTv.setText("重新获取("+ time + "秒)");
            	codeTv.setSelected(true);
                // Any value at or below zero, including the -2 the timer sets when it stops,
                // restores the plain label and deselects the button.
                if (time <= 0)
                {
                	codeTv.setText("重新获取");
                	codeTv.setSelected(false);
                }
            }
        }
	};
	
	private void initTime()
	{
		// The first tick fires at once and then every 1000 ms, each decrementing time before
		// posting. A start value of 3 shows 2 and 1; on reaching 0 the task sets time to -2 and
		// cancels the timer, which re-enables the code button.
		timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
            	time --;
                updateHandler.sendEmptyMessage(1);
                if (time <= 0)
                {
                	time = -2;
                    timer.cancel();
                }
            }
        }, 0, 1000);
	}
	
	@Override
    public void onNetError(int arg0, String arg1, int arg2, int arg3)
    {
	    dismissDialog();
	    // Resetting to -2 and cancelling lets the user request a code again after a network
	    // failure.
	    if (timer != null)
	    {
	    	time = -2;
	    	timer.cancel();
	    }
	    ToastUtil.showShort("网络异常!");
    }
	
	@Override
    public void onSuccessful(ResultData resultData, int arg1, int token)
    {
	    dismissDialog();
	    if (token == TOKEN_REGEDIT)
	    {
	    	if (resultData!=null)
	    	{
	    		if (resultData.isSuccess())
	    		{
	    			// The result's inflater is cast to UserParser, which fills userInfo from the
	    			// data string.
	    			UserParser parser = (UserParser) resultData.inflater();
			    	parser.parser(resultData.getDataStr());
			    	if (parser.userInfo != null)
			    	{
			    		GApp.instance().saveUserInfo(parser.userInfo);
			    		ToastUtil.showShort("注册成功！");
			    		// Request code 11 is matched in onActivityResult below.
			    		UserInfoActivity.startUserInfo(this, 0, 11);
			    	}
			    	else
			    	{
			    		ToastUtil.showShort("注册异常");
			    	}
	    		}
	    		else
	    		{
	    			// A failed registration also stops the countdown so that a new code can be
	    			// requested.
	    			if (timer != null)
	    		    {
	    		    	time = -2;
	    		    	timer.cancel();
	    		    }
	    			ToastUtil.showShort(resultData.messageDes);
	    		}
	    	}
	    }
	    else if (token == TOKEN_SEND_CODE)
	    {
	    	if (resultData.isSuccess())
	    	{
	    		ToastUtil.showShort("请注意查收短信！");
	    		//计时
	    		time = Global.TIME;
	    		initTime();
	    	}
	    	else
	    	{
	    		ToastUtil.showShort(resultData.messageDes);
	    	}
	    }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
        {
            case 11:
            	// The screen closes with RESULT_OK only when the user-info screen reports OK; any
            	// other result keeps this screen open.
            	if (Activity.RESULT_OK == resultCode)
            	{
            		this.setResult(Activity.RESULT_OK);
            		finish();
            	}
                break;
            default:
                break;
        }
	}
}
