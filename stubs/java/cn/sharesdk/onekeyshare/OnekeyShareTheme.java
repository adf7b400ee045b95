// Stand-in for the ShareSDK one-key share menu: its look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
