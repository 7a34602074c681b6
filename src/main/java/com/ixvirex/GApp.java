/*
 * Sets up the app-wide helpers once at process start and holds the logged-in user, keeping it
 * across restarts. onCreate stores the singleton first, so instance() returns null before it runs.
 * It then prepares the toast, preference, image, share and location helpers, creates the photo and
 * audio folders, and restores the user saved earlier. saveUserInfo and clearUserInfo change the
 * in-memory user and the stored copy together, while isLogin looks only at the in-memory one. The
 * HTTP manager is made on first request and then reused.
 */
package com.ixvirex;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixvirex.data.MyLocationManager;
import com.ixvirex.data.pref.UserPrefManager;
import com.ixvirex.entry.KDUserInfo;
import com.ixvirex.network.HttpManager;
import com.ixvirex.third.ShareHelper;
import com.mlib.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The application: starts what the screens use and keeps the logged-in user and the call state.
 */
public class GApp extends Application {

    /**
     * Preference key under which the serialized user is stored as Base64 text.
     */
    private static final String KEY_USER = "user";

    private static GApp instance;

    /** The call state that MainActivity drives: 0 none, else one of its STATUS_ values. */
    public int option = 0;

    private HttpManager httpManager;

    private KDUserInfo userInfo;

    public static GApp instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so instance() is usable as soon as onCreate begins.
        instance = this;
        ToastUtil.init(this);
        UserPrefManager.init(this);
        // mkdirs simply returns false when the folders already exist, so repeating it on each
        // start does no harm.
        new File(Global.PHOTO_PATH).mkdirs();
        new File(Global.AUDIO_PATH).mkdirs();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ShareHelper.instance().initShare(this);
        MyLocationManager.getInstance().init(this);
        // Restores the user written by saveUserInfo; null when none was saved or it cannot be read
        // back, which makes isLogin false.
        userInfo = readUser();
    }

    public HttpManager getHttpManager() {
        // Created on first use and kept for later calls.
        if (httpManager == null) {
            httpManager = new HttpManager(this);
        }
        return httpManager;
    }

    public KDUserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isLogin() {
        return userInfo != null;
    }

    /** Keeps the user in preferences, so it survives a restart. */
    public void saveUserInfo(KDUserInfo user) {
        // The in-memory user changes even if writing the stored copy fails below, so isLogin
        // follows it until the next restart.
        userInfo = user;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(user);
            out.close();
            // The object bytes are turned into Base64 text to fit a string preference; commit
            // writes before returning.
            prefs().edit().putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearUserInfo() {
        userInfo = null;
        prefs().edit().remove(KEY_USER).commit();
    }

    private KDUserInfo readUser() {
        String saved = prefs().getString(KEY_USER, null);
        if (saved == null) {
            return null;
        }
        try {
            // Any failure to decode or deserialize ends in the catch and yields null, which means
            // logged out.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)));
            return (KDUserInfo) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        // A separate file from UserPrefManager's user_pref; only the saved user lives here.
        return getSharedPreferences("kdapp", MODE_PRIVATE);
    }
}
