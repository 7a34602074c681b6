/*
 * Wraps the ShareSDK calls behind a lazily created single instance. initShare starts the SDK with
 * its timeouts, showShareDialog opens the one-key share menu, stopShare shuts the SDK down, and
 * getLogoFile provides a logo image file for share content. initShare is the only place here that
 * starts the SDK.
 */
package com.ixvirex.third;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.ixvirex.GApp;
import com.ixvirex.Global;
import com.ixvirex.utils.FileUtil;
import com.valterel.kdapp.R;

import java.io.File;

public class ShareHelper {
    
    private static ShareHelper mHelper = null;
    
    private ShareHelper(){}
    
    public static ShareHelper instance(){
        if(mHelper == null) mHelper = new ShareHelper();
        return mHelper;
    }
    
    public ShareHelper initShare(Context context){
        ShareSDK.initSDK(context);
        // Connection and read timeouts are both 20000 ms, that is 20 seconds.
        ShareSDK.setConnTimeout(20000);
        ShareSDK.setReadTimeout(20000);
        // Returns the shared instance so calls such as instance().initShare(ctx) can be chained.
        return mHelper;
    }
    
    public void stopShare(Context context){
        ShareSDK.stopSDK(context);
    }
    
    public File getLogoFile(){
        File logoFile = new File(Global.PHOTO_PATH, "logo");
        // The logo is decoded from the app resources and written to disk only when the file is
        // absent, so later calls reuse the cached file.
        if (!logoFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(GApp.instance().getResources(), R.drawable.icon_logo);
            FileUtil.saveDrawableToCache(bitmap, logoFile.getAbsolutePath());
        }
        return logoFile;
    }

    public void showShareDialog(Context context, ShareContentCustomizeCallback callback){
        OnekeyShare oks = new OnekeyShare();
        String title = context.getResources().getString(R.string.str_share_title);
        String url  = context.getResources().getString(R.string.str_download_url);
        oks.setSite(title);
        oks.setSiteUrl(url);
        oks.setSilent(false);
        // The callback passed in lets the caller adjust the content for each platform the user
        // picks.
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 改变界面样式
        oks.setDialogMode();
        oks.setShareContentCustomizeCallback(callback);
        // 显示分享菜单
        oks.show(context);
    }
}
