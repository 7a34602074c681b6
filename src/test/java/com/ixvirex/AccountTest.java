package com.ixvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.ui.ChargePwdActivity;
import com.ixvirex.ui.LoginActivity;
import com.ixvirex.ui.RegeditActivity;
import com.ixvirex.ui.ServiceActivity;
import com.ixvirex.ui.UserInfoActivity;
import com.mlib.utils.StringUtil;
import com.valterel.kdapp.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    @Test
    public void logInFromTheMainScreen() throws Exception {
        KDUserInfo u = loggedIn();
        app().clearUserInfo();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.include_backBtn).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_tel, u.mobile);
        type(login, R.id.et_pwd, "abc123");
        login.findViewById(R.id.tv_login).performClick();
        waitForToast("登录成功！");
        assertTrue(app().isLogin());
        assertEquals(u.uid, app().getUserInfo().uid);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(post("chg_nick_name", "uid", u.uid, "token", app().getUserInfo().utoken,
                "nikeName", "x").contains("\"success\":true"));
    }

    @Test
    public void registerWithTermsThenNickname() throws Exception {
        String mobile = newMobile();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.include_more_tv).performClick();
        RegeditActivity reg = next(login, RegeditActivity.class);
        type(reg, R.id.et_tel, mobile);
        reg.findViewById(R.id.tv_code).performClick();
        waitForToast("请注意查收短信！");
        reg.findViewById(R.id.tv_service).performClick();
        ServiceActivity service = next(reg, ServiceActivity.class);
        assertTrue(shadowOf((ViewGroup) service.getWindow().getDecorView()).innerText()
                .contains(service.getString(R.string.service)));
        reg.findViewById(R.id.tv_check).performClick();
        assertTrue(reg.findViewById(R.id.tv_check).isSelected());
        for (int id : new int[] {R.id.tv_check, R.id.tv_code}) {    // white on the main colour or the countdown's grey
            assertEquals(Color.WHITE, ((TextView) reg.findViewById(id)).getCurrentTextColor());
        }
        type(reg, R.id.et_code, SERVER.lastCode(mobile));
        type(reg, R.id.et_pwd, "abc123");
        type(reg, R.id.et_repwd, "abc123");
        reg.findViewById(R.id.tv_submit).performClick();
        waitForToast("注册成功！");
        assertEquals(mobile, app().getUserInfo().mobile);
        Intent it = shadowOf(reg).peekNextStartedActivity();
        assertEquals(UserInfoActivity.FLAG_ADD_NIKE, it.getIntExtra("flag", -1));
        final UserInfoActivity info = next(reg, UserInfoActivity.class);
        type(info, R.id.edit_nike, "小明");
        info.findViewById(R.id.include_more_tv).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
        assertEquals("小明", app().getUserInfo().nikeName);
        assertTrue(login(mobile, "abc123").contains("\"user_nickname\":\"小明\""));
    }

    @Test
    public void resetPassword() throws Exception {
        KDUserInfo u = loggedIn();
        app().clearUserInfo();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_reset_pwd).performClick();
        ChargePwdActivity chg = next(login, ChargePwdActivity.class);
        type(chg, R.id.et_tel, u.mobile);
        chg.findViewById(R.id.tv_code).performClick();
        waitForToast("请注意查收短信！");
        type(chg, R.id.et_code, SERVER.lastCode(u.mobile));
        type(chg, R.id.et_pwd, "xyz789");
        type(chg, R.id.et_repwd, "xyz789");
        chg.findViewById(R.id.tv_submit).performClick();
        waitForToast("重置成功！");
        assertTrue(chg.isFinishing());
        assertTrue(login(u.mobile, "xyz789").contains("\"success\":true"));
        assertTrue(login(u.mobile, "abc123").contains("密码错误"));
    }

    @Test
    public void loginRefusals() throws Exception {
        KDUserInfo u = loggedIn();
        app().clearUserInfo();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_tel, "12345678901");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("手机号码有误，请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_tel, u.mobile);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_pwd, "wrong1");
        login.findViewById(R.id.tv_login).performClick();
        waitForToast("密码错误");
        assertFalse(app().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerRefusals() throws Exception {
        String taken = loggedIn().mobile;
        RegeditActivity reg = Robolectric.setupActivity(RegeditActivity.class);
        type(reg, R.id.et_tel, newMobile());
        type(reg, R.id.et_code, "000000");
        type(reg, R.id.et_pwd, "abc");
        type(reg, R.id.et_repwd, "abc");
        reg.findViewById(R.id.tv_submit).performClick();
        assertEquals("你还没有同意条款！", ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.tv_check).performClick();
        reg.findViewById(R.id.tv_submit).performClick();
        assertEquals("密码必须是6-20个数字或字母！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_pwd, "abc123");
        type(reg, R.id.et_repwd, "abc124");
        reg.findViewById(R.id.tv_submit).performClick();
        assertEquals("密码与确认密码不一致！", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_repwd, "abc123");
        reg.findViewById(R.id.tv_submit).performClick();
        waitForToast("验证码错误");
        type(reg, R.id.et_tel, taken);
        reg.findViewById(R.id.tv_code).performClick();
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void resetPasswordRefusals() throws Exception {
        ChargePwdActivity chg = Robolectric.setupActivity(ChargePwdActivity.class);
        type(chg, R.id.et_tel, newMobile());
        chg.findViewById(R.id.tv_submit).performClick();
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        type(chg, R.id.et_code, "123456");
        type(chg, R.id.et_pwd, "abc");
        chg.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入6-20个数字或字母！", ShadowToast.getTextOfLatestToast());
        type(chg, R.id.et_pwd, "abc123");
        type(chg, R.id.et_repwd, "abc124");
        chg.findViewById(R.id.tv_submit).performClick();
        assertEquals("密码与确认密码不一致！", ShadowToast.getTextOfLatestToast());
        chg.findViewById(R.id.tv_code).performClick();
        waitForToast("用户不存在");
        assertFalse(chg.isFinishing());
    }

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(c, it).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String login(String mobile, String pwd) throws Exception {
        return post("login", "uname", mobile, "type", "1", "pwd", StringUtil.md5(pwd));
    }
}
