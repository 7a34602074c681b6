// Stand-in for ShareSDK (not the vendor code).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
