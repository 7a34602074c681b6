/*
 * Collects a phone number and password, checks them locally and sends a login request whose reply
 * arrives in onSuccessful under TOKEN_LOGIN. A successful reply with user data is saved to GApp,
 * and the screen returns RESULT_OK to the caller that used startLoginActivity; the back button
 * returns RESULT_CANCELED. When registration started from here with request code 11 succeeds, this
 * screen also closes with RESULT_OK, so callers see the same result from either path.
 */
package com.ixvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirex.GApp;
import com.ixvirex.base.BaseActivity;
import com.ixvirex.network.http.packet.UserParser;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.StringUtil;
import com.mlib.utils.ToastUtil;
import com.valterel.kdapp.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        UICallBack {

    /**
     * Token sent with the login request and matched in onSuccessful to recognise its reply.
     */
    private static final int TOKEN_LOGIN = 1571;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initView();
    }

    private void initView() {
        // 设置返回监听事件
        findViewById(R.id.include_backBtn).setOnClickListener(this);

        ((TextView) findViewById(R.id.include_title_tv)).setText("登录");
        ((TextView) findViewById(R.id.include_more_tv)).setText("注册");

        findViewById(R.id.include_more_tv).setOnClickListener(this);
        findViewById(R.id.tv_reset_pwd).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    /**
     * Starts the screen for a result, so the caller learns whether a user is now logged in; code
     * comes back unchanged as the request code.
     */
    public static void startLoginActivity(Activity c, int code) {
        Intent it = new Intent(c, LoginActivity.class);
        c.startActivityForResult(it, code);
    }

    /**
     * pwd arrives already passed through StringUtil.md5. The progress dialog shown here is closed
     * by whichever callback arrives.
     */
    private void httpLogin(String mobile, String pwd) {
        showProgressDialog("登录中...");
        GApp.instance().getHttpManager()
                .login(this, mobile, "1", pwd, TOKEN_LOGIN);
    }

    @Override
    public void onNetError(int errorCode, String errorMsg, int extra, int token) {
        dismissDialog();
        ToastUtil.showShort("网络故障");
    }

    /**
     * A null resultData only closes the dialog, with no message. On success, setResult runs before
     * finish so the caller receives RESULT_OK, and the user is saved before the screen closes.
     */
    @Override
    public void onSuccessful(ResultData resultData, int extra, int token) {
        dismissDialog();
        if (token == TOKEN_LOGIN) {
            if (resultData != null) {
                if (resultData.isSuccess()) {
                    UserParser p = (UserParser) resultData.inflater();
                    p.parser(resultData.getDataStr());
                    if (p.userInfo != null) {
                        setResult(RESULT_OK);
                        GApp.instance().saveUserInfo(p.userInfo);
                        ToastUtil.showShort("登录成功！");
                        finish();
                    } else {
                        ToastUtil.showShort(resultData.messageDes);
                    }
                } else {
                    ToastUtil.showShort(resultData.messageDes);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in order: empty number, invalid number, empty password. The first failure
            // shows its toast and returns, so no request is sent.
            case R.id.tv_login:
                EditText utv = (EditText) findViewById(R.id.et_tel);
                EditText pet = (EditText) findViewById(R.id.et_pwd);
                String mobile = utv.getText().toString();
                String pwd = pet.getText().toString();
                if (mobile != null && !"".equals(mobile)) {
                    if (!StringUtil.isPhoneNumberValid(mobile)) {
                        ToastUtil.showShort("手机号码有误，请输入正确的手机号码！");
                        return;
                    }
                } else {
                    ToastUtil.showShort("账号不能为空！");
                    return;
                }

                if (pwd != null && !"".equals(pwd)) {
                    // The password is replaced by its StringUtil.md5 form before it is sent.
                    pwd = StringUtil.md5(pwd);
                } else {
                    ToastUtil.showShort("密码不能为空！");
                    return;
                }

                httpLogin(mobile, pwd);

                break;
            case R.id.tv_reset_pwd:
                Intent it = new Intent(LoginActivity.this,
                        ChargePwdActivity.class);
                startActivity(it);
                break;
            case R.id.include_backBtn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.include_more_tv:
                RegeditActivity.startRegeditActivity(LoginActivity.this, 11);
                break;
        }
    }

    /**
     * Request code 11 is the registration screen. Its RESULT_OK is passed on, so the caller of
     * this screen also sees a successful login; any other result leaves the login screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}
