// Stand-in for ShareSDK (not the vendor code).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Fills in what is shared to a platform. */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
