/*
 * Checks for an app update. getVersion asks the server, and the answer's data.version is compared
 * with the installed version name; a newer version that comes with a URL is offered in a dialog.
 * Accepting downloads the package into the app folder under a progress bar and then opens it with
 * the package installer. The offer dialog sits in a static field so its button handlers can
 * dismiss it. The caller's callback hears that the check ended before any toast or dialog appears.
 */
package com.ixvirex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ixvirex.GApp;
import com.ixvirex.Global;
import com.ixvirex.utils.OptionDialog;
import com.ixvirex.utils.Utils;
import com.mlib.network.http.FileCallBack;
import com.mlib.network.http.UICallBack;
import com.mlib.network.http.packet.ResultData;
import com.mlib.utils.ToastUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * The update check: asks the server for its version, offers a newer one and installs the download.
 */
public class VersionOption {

    /**
     * Request tokens handed to the HTTP manager with each request.
     */
    private static final int TOKEN_VERSION = 71;
    private static final int TOKEN_DOWNLOAD = 72;

    private static Dialog versionDialog = null;

    /**
     * The callback gets a message when the check has ended (answer or failure).
     */
    public static void showVersion(final Activity activity, final Handler.Callback callback) {
        GApp.instance().getHttpManager().getVersion(new UICallBack() {
            @Override
            public void onNetError(int code, String msg, int extra, int token) {
                // The callback gets an empty message; it only marks that the check is over.
                callback.handleMessage(Message.obtain());
                ToastUtil.showShort("网络故障");
            }

            @Override
            public void onSuccessful(ResultData resultData, int extra, int token) {
                callback.handleMessage(Message.obtain());
                // A failed answer shows the server's messageDes, or the network-fault text when
                // there is no answer at all.
                if (resultData == null || !resultData.isSuccess()) {
                    ToastUtil.showShort(resultData != null ? resultData.messageDes : "网络故障");
                    return;
                }
                // These stay empty when the data cannot be parsed, and isNewer treats an empty
                // version as not newer, so a bad answer ends in the up-to-date toast.
                String version = "";
                String url = "";
                try {
                    JSONObject data = new JSONObject(resultData.getDataStr()).getJSONObject("data");
                    version = data.optString("version");
                    url = data.optString("url");
                } catch (Exception e) {
                }
                // The update is offered only for a newer version with a non-empty url.
                if (isNewer(version, Utils.getVersionName(activity)) && !"".equals(url)) {
                    offer(activity, version, url);
                } else {
                    ToastUtil.showShort("已是最新版本");
                }
            }
        }, TOKEN_VERSION);
    }

    private static void offer(final Activity activity, String version, final String url) {
        versionDialog = OptionDialog.showSingleDialog(activity, "发现新版本",
                "新版本 " + version + "，是否更新？", "更新", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // versionDialog is already set here, because offer assigns it when it
                        // shows the dialog, before any tap.
                        versionDialog.dismiss();
                        download(activity, url);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        versionDialog.dismiss();
                    }
                });
    }

    private static void download(final Activity activity, String url) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage("正在下载...");
        progress.setMax(100);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The same path is used for every download.
        File apk = new File(Global.APP_PATH, "kdapp.apk");
        apk.getParentFile().mkdirs();
        GApp.instance().getHttpManager().downloadFile(new FileCallBack() {
            @Override
            public void onProgress(long done, long total, int token) {
                if (total > 0) {
                    // Percent done: 512 of 2048 bytes gives 25. This is skipped when the total is
                    // unknown (0 or less), so the bar stays where it was.
                    progress.setProgress((int) (done * 100 / total));
                }
            }

            @Override
            public void onFinished(File file, int token) {
                progress.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // Starts the installer in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(String msg, int token) {
                progress.dismiss();
                ToastUtil.showShort("下载失败");
            }
        }, url, apk, TOKEN_DOWNLOAD);
    }

    /**
     * Compares dotted numbers part by part: "1.10" is newer than "1.9"; a missing part counts as 0.
     */
    private static boolean isNewer(String server, String local) {
        // An empty or missing server version is never newer.
        if (server == null || "".equals(server)) {
            return false;
        }
        String[] s = server.split("\\.");
        String[] l = (local == null ? "" : local).split("\\.");
        // Tracing "1.10" against "1.9": the first parts are 1 and 1, the second are 10 and 9, so
        // the result is true. "2.0" against "2" compares 0 with a missing 0 and ends equal, so the
        // result is false.
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int a = i < s.length ? toInt(s[i]) : 0;
            int b = i < l.length ? toInt(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            // trim lets parts with surrounding spaces still count; any other non-numeric part,
            // such as "beta", becomes 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
