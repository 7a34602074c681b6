/*
 * Resets a password in two network steps: the code button validates the phone number and requests
 * an SMS code, and the submit button validates all four fields, hashes the password pair with MD5
 * and sends the reset. Both requests report back to this activity as their UICallBack and are told
 * apart by token. A successful code request starts a once-per-second Timer that counts time down
 * and posts each tick to updateHandler, which redraws the code button. time returns to -2 when the
 * count ends, and requesting a code becomes possible again.
 */
package com.ixvirex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirex.GApp;
import com.ixvirex.Global;
import com.ixvirex.base.BaseActivity;
import com.ixvirex.utils.Utils;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.StringUtil;
import com.mlib.utils.ToastUtil;
import com.valterel.kdapp.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChargePwdActivity extends BaseActivity implements View.OnClickListener,UICallBack{

    /**
     * Tokens passed with each request and echoed back to onSuccessful so the reset and code
     * responses can be told apart.
     */
    private static int TOKEN_FORGET = 0x242;
    
    private static int TOKEN_SEND_CODE = 0x221;
    
    EditText mobileEt;
    EditText codeEt;
    EditText pwdEt;
    EditText repwdEt;
    
    String mobile = "";
    
    private Timer timer = null;
    
    /**
     * -2 marks that no countdown is running; any other value is the seconds left, and the code
     * button sends a request only at -2.
     */
    private int time = -2;
    
    private TextView codeTv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_pwd);
        initView();
    }

    private void initView() {
        
        findViewById(R.id.include_backBtn).setOnClickListener(this);
        ((TextView)findViewById(R.id.include_title_tv)).setText("重设密码");
        ((TextView)findViewById(R.id.include_more_tv)).setText("");
        
        codeTv = (TextView)findViewById(R.id.tv_code);
        codeTv.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        
        mobileEt = (EditText)findViewById(R.id.et_tel);
        codeEt = (EditText)findViewById(R.id.et_code);
        pwdEt = (EditText)findViewById(R.id.et_pwd);
        repwdEt = (EditText)findViewById(R.id.et_repwd);
        
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
       
        switch(v.getId()) {
            case R.id.tv_code :
                Utils.hideSoftInputMethod(v);
                // While a countdown runs, taps on the code button are swallowed without reading
                // the phone field.
                if(time == -2) {
                    mobile = mobileEt.getText().toString();
                    if(mobile == null || "".equals(mobile)) {
                        ToastUtil.showShort("手机号码不能为空！");
                        break;
                    }
                    if(!StringUtil.isPhoneNumberValid(mobile)) {
                        ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
                        break;
                    }
                    httpSend(mobile);
                }
                break;
            case R.id.include_backBtn :
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_submit :
                mobile = mobileEt.getText().toString();
                String code = codeEt.getText().toString();
                String pwd = pwdEt.getText().toString();
                String repwd = repwdEt.getText().toString();
                if(mobile == null || "".equals(mobile)) {
                    ToastUtil.showShort("手机号码不能为空！");
                    break;
                }
                if(!StringUtil.isPhoneNumberValid(mobile)) {
                    ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
                    break;
                }
                if(code == null || "".equals(code)) {
                    ToastUtil.showShort("验证码不能为空！");
                    break;
                }
                if(pwd == null || "".equals(pwd)) {
                    ToastUtil.showShort("新密码不能为空！");
                    break;
                }
                // Only the length is checked: a 5-character password is rejected, and a 6- or
                // 20-character one passes whatever characters it holds.
                if(pwd.length()<6 || pwd.length()>20) {
                    ToastUtil.showShort("请输入6-20个数字或字母！");
                    break;
                }
                if(repwd == null || "".equals(repwd)) {
                    ToastUtil.showShort("确认新密码不能为空！");
                    break;
                }
                if(!pwd.equals(repwd)) {
                    ToastUtil.showShort("密码与确认密码不一致！");
                    break;
                }
                // Both entries are hashed before sending, so resetPwd receives digests rather than
                // the typed text.
                pwd = StringUtil.md5(pwd);
                repwd = StringUtil.md5(repwd);
                httpUpdate(mobile,code,pwd,repwd);
                break;
        }
    }

    private void httpUpdate(String mobile, String code, String pwd, String repwd) {
       
        showProgressDialog("正在重置密码...");
        GApp.instance().getHttpManager().resetPwd(
                this, mobile, code, pwd, repwd,TOKEN_FORGET);
        
    }

    private void httpSend(String mobile) {
       
        showProgressDialog("正在获取验证码...");
        GApp.instance().getHttpManager().getCode(this, mobile,2,TOKEN_SEND_CODE);
    }
    
    private void initTime(){
        timer = new Timer();
        // Scheduled with no initial delay, so the first decrement happens right away; with a start
        // of 3 the button shows 2, then 1, then the count reaches 0 and time is set to -2.
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                time--;
                updateHandler.sendEmptyMessage(1);
                // Runs on the timer thread; the handler message lets the UI thread do the drawing,
                // since views can only be touched there.
                if(time <= 0) {
                    time = -2;
                    timer.cancel();
                }
            }
        },0,1000);
    }
    
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the main looper.
     */
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    codeTv.setText("重新获取("+time+"秒)");
                    codeTv.setSelected(true);
                    // time may already be 0 or -2 when a message is handled, and either case
                    // restores the plain label and unselected state.
                    if(time <= 0){
                        codeTv.setText("重新获取");
                        codeTv.setSelected(false);
                    }
                    break;
            }
        };
    };

    @Override
    public void onNetError(int errorCode, String errorMsg, int requestType,
            int token) {
        dismissDialog();
        ToastUtil.showShort("网络异常!");
    }

    @Override
    public void onSuccessful(ResultData resultData, int extra, int token) {

        dismissDialog();
        // A reset success returns RESULT_OK to the caller and closes; a failure shows the server
        // message and keeps the form open.
        if(token == TOKEN_FORGET) {
            if(resultData!=null) {
                if(resultData.isSuccess()) {
                    ToastUtil.showShort("重置成功！");
                    setResult(RESULT_OK);
                    finish();
                }else{
                    ToastUtil.showShort(resultData.messageDes);
                }
            }
        }else if(token == TOKEN_SEND_CODE) {
            if(resultData.isSuccess()) {
                // Global.TIME seeds the countdown, which blocks new code requests until it runs
                // out.
                time = Global.TIME;
                initTime();
                ToastUtil.showShort("请注意查收短信！");
            }else{
                ToastUtil.showShort(resultData.messageDes);
            }
        }
    }
    
}
