// Stand-in for ShareSDK (not the vendor code).
package cn.sharesdk.framework;

import android.content.Context;

/**
 * The stand-in shares through Android's share chooser (see OnekeyShare.show), so it opens no
 * connections: there is nothing to set up, time out or stop.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void setConnTimeout(int millis) {
    }

    public static void setReadTimeout(int millis) {
    }

    public static void stopSDK(Context context) {
    }
}
