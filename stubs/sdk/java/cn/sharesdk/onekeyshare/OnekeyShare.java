// Stand-in for ShareSDK (not the vendor code).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

import java.io.File;

/**
 * The share dialog. show() asks the callback for the content and hands the title, the text (with
 * its link) and the image to Android's share chooser, which stands in for the platform list.
 */
public class OnekeyShare {

    /** The platform the callback is asked for: the apps the chooser offers. */
    private static final String SYSTEM_SHARE = "SystemShare";

    private String site;
    private ShareContentCustomizeCallback callback;

    public void setSite(String site) {
        this.site = site;
    }

    /** The callback's text carries the link. */
    public void setSiteUrl(String siteUrl) {
    }

    /** The chooser is always shown, so there is no silent share. */
    public void setSilent(boolean silent) {
    }

    /** The chooser has one look: themes and dialog mode change nothing. */
    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(site);
        if (callback != null) {
            callback.onShare(new Platform(SYSTEM_SHARE), params);
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, params.getText());
        if (params.getImagePath() != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.getImagePath())));
            send.setType("image/*");
        } else {
            send.setType("text/plain");
        }

        Intent chooser = Intent.createChooser(send, site);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
