/*
 * Drives the personal-centre screens under Robolectric and checks both the views and the server:
 * showing the user, changing nickname and mobile, the about page, sharing, the update download,
 * logging out, the case with no user, the audio order screen and nickname validation. Tests sign
 * in first where a user is needed. They move between screens with open, and they confirm server
 * state by posting requests such as a login with the new details.
 */
package com.ixvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.ui.AboutActivity;
import com.ixvirex.ui.AudioOrderActivity;
import com.ixvirex.ui.LoginActivity;
import com.ixvirex.ui.UserInfoActivity;
import com.ixvirex.ui.UserProActivity;
import com.mlib.utils.StringUtil;
import com.valterel.kdapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserCentreTest extends AppTestBase {

    @Test
    public void personalCentreShowsTheUser() throws Exception {
        // The nickname is saved before MainActivity is built, so the centre, reached from the
        // title bar's back button, shows it as soon as it opens.
        KDUserInfo u = loggedIn();
        u.nikeName = "老王";
        app().saveUserInfo(u);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        UserProActivity pro = open(main, R.id.include_backBtn, UserProActivity.class);
        assertEquals("老王", text(pro, R.id.tv_uname));
        assertEquals(u.mobile, text(pro, R.id.tv_id));
    }

    @Test
    public void changeNickname() throws Exception {
        KDUserInfo u = loggedIn();
        UserProActivity pro = Robolectric.setupActivity(UserProActivity.class);
        final UserInfoActivity info = open(pro, R.id.item_nickname, UserInfoActivity.class);
        // The flag extra picks which field the edit screen offers. -1 is only the default for a
        // missing extra, so a missing flag fails the check.
        assertEquals(UserInfoActivity.FLAG_CHG_NIKE, info.getIntent().getIntExtra("flag", -1));
        ((TextView) info.findViewById(R.id.edit_nike)).setText("阿强");
        // The title bar's more button submits the nickname, and the screen finishes once the
        // change is confirmed.
        info.findViewById(R.id.include_more_tv).performClick();
        waitForToast("修改成功");
        assertTrue(info.isFinishing());
        assertEquals("阿强", app().getUserInfo().nikeName);
        // The server is checked too: a fresh login reply must carry the new nickname.
        assertTrue(login(u.mobile).contains("\"user_nickname\":\"阿强\""));
        // Passing the result back as RESULT_OK makes the centre refresh the name it shows.
        shadowOf(pro).receiveResult(info.getIntent(), Activity.RESULT_OK, null);
        assertEquals("阿强", text(pro, R.id.tv_uname));
    }

    @Test
    public void changeMobile() throws Exception {
        loggedIn();
        String mobile = newMobile();
        UserInfoActivity info = open(Robolectric.setupActivity(UserProActivity.class), R.id.item_mobile, UserInfoActivity.class);
        assertEquals(UserInfoActivity.FLAG_CHG_MOBILE, info.getIntent().getIntExtra("flag", -1));
        ((TextView) info.findViewById(R.id.edit_mobile)).setText(mobile);
        // Asking for a code sends an SMS, which the toast confirms. The code is then read from the
        // server's record for that number.
        info.findViewById(R.id.tv_code).performClick();
        waitForToast("请注意查收短信！");
        ((TextView) info.findViewById(R.id.et_code)).setText(SERVER.lastCode(mobile));
        info.findViewById(R.id.tv_submit).performClick();
        waitForToast("修改成功");
        assertEquals(mobile, app().getUserInfo().mobile);
        // The new number logs in with the unchanged password, so the account has moved to it.
        assertTrue(login(mobile).contains("\"success\":true"));
    }

    @Test
    public void aboutOpensAndCloses() throws Exception {
        loggedIn();
        AboutActivity about = open(Robolectric.setupActivity(UserProActivity.class), R.id.item_about, AboutActivity.class);
        assertEquals("关于", text(about, R.id.include_title_tv));
        about.findViewById(R.id.include_backBtn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void shareTheApp() throws Exception {
        loggedIn();
        UserProActivity pro = Robolectric.setupActivity(UserProActivity.class);
        pro.findViewById(R.id.item_share).performClick();
        // OnekeyShare.show produces a chooser wrapping an ACTION_SEND. EXTRA_STREAM is set only
        // when the share callback gave an image path, and that path must name an existing file.
        Intent chooser = shadowOf(pro).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pro.getString(R.string.str_share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(pro.getString(R.string.str_download_url)));
        Uri logo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(logo.getPath()).exists());
    }

    @Test
    public void updateCheckDownloadsAndInstalls() throws Exception {
        loggedIn();
        final UserProActivity pro = Robolectric.setupActivity(UserProActivity.class);
        pro.findViewById(R.id.item_update).performClick();
        // The update check is asynchronous, so the test polls the latest dialog until its title
        // says a new version was found.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.findViewById(R.id.c_title) != null
                        && "发现新版本".equals(((TextView) d.findViewById(R.id.c_title)).getText().toString());
            }
        });
        // Confirming starts the download, and the install intent appears later, so it is polled
        // for.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        final Intent[] install = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(pro).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // An APK is a ZIP archive, so the downloaded file must begin with the bytes P and K.
        FileInputStream in = new FileInputStream(install[0].getData().getPath());
        assertTrue(in.read() == 'P' && in.read() == 'K');
        in.close();
    }

    @Test
    public void logOut() throws Exception {
        KDUserInfo u = loggedIn();
        final UserProActivity pro = Robolectric.setupActivity(UserProActivity.class);
        pro.findViewById(R.id.tv_exit).performClick();
        // The confirmation dialog appears without waiting, and its positive button is labelled to
        // quit.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("退出", ((TextView) confirm.findViewById(R.id.positiveButton)).getText().toString());
        confirm.findViewById(R.id.positiveButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pro.isFinishing();
            }
        });
        assertFalse(app().isLogin());
        // After logout the old token must be refused: the server answers that the login has
        // expired.
        assertTrue(post("chg_nick_name", "uid", u.uid, "token", u.utoken, "nikeName", "x")
                .contains("登录已失效"));
    }

    @Test
    public void centreWithNoUserLogsInForTheMobileOrLeaves() throws Exception {
        UserProActivity pro = Robolectric.setupActivity(UserProActivity.class);
        // With no user, the centre shows a not-logged-in name, and opening the mobile item sends
        // the user to LoginActivity first.
        assertEquals("未登录", text(pro, R.id.tv_uname));
        UserInfoActivity info = open(pro, R.id.item_mobile, UserInfoActivity.class);
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        loggedIn();
        // Returning RESULT_OK after signing in lets the edit screen show its mobile form with the
        // number hint.
        shadowOf(info).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("请输入手机号码", ((TextView) info.findViewById(R.id.edit_mobile)).getHint().toString());
        // With the user cleared, confirming exit finishes the centre at once, with no polling,
        // unlike logOut.
        app().clearUserInfo();
        pro.findViewById(R.id.tv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void audioOrderScreenOpens() throws Exception {
        AboutActivity from = Robolectric.setupActivity(AboutActivity.class);
        // startAudioActivity starts the screen for a result with the given request code, and open
        // with clickId 0 then takes that queued intent.
        AudioOrderActivity.startAudioActivity(from, 7);
        assertEquals(7, shadowOf(from).peekNextStartedActivityForResult().requestCode);
        AudioOrderActivity audio = open(from, 0, AudioOrderActivity.class);
        assertNotNull(audio.findViewById(R.id.include_title_tv));
    }

    @Test
    public void nicknameRefusals() throws Exception {
        loggedIn();
        final UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        // Submitting nothing, and then nine characters, is refused at once by a toast. Eight
        // characters, the limit the message names, is accepted and closes the screen.
        info.findViewById(R.id.include_more_tv).performClick();
        assertEquals("您还没提交昵称呢！", ShadowToast.getTextOfLatestToast());
        ((TextView) info.findViewById(R.id.edit_nike)).setText("一二三四五六七八九");
        info.findViewById(R.id.include_more_tv).performClick();
        assertEquals("昵称在8个汉字之内！", ShadowToast.getTextOfLatestToast());
        ((TextView) info.findViewById(R.id.edit_nike)).setText("一二三四五六七八");
        info.findViewById(R.id.include_more_tv).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
    }

    /** Clicks the view (0: none) and opens the Activity it started. */
    private static <T extends Activity> T open(Activity from, int clickId, Class<T> c) {
        if (clickId != 0) {
            from.findViewById(clickId).performClick();
        }
        // getNextStartedActivity removes the intent from the queue, so each open takes the next
        // started activity. Building with that intent passes its extras on.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(c, it).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String login(String mobile) throws Exception {
        // The password goes as its MD5 hash, and changeMobile relies on the same password working
        // for the new number.
        return post("login", "uname", mobile, "type", "1", "pwd", StringUtil.md5("abc123"));
    }
}
