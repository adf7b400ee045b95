/*
 * Builds and opens ShareSDK one-key share menus for this app's class hours and other content, and
 * signs the user out of QQ. Both share methods fill a new OnekeyShare with a title, fixed share
 * links, a site and a comment. They then choose a local image, first writing the launcher icon to
 * disk when the image file is missing so later calls can reuse it. outPlatform is called from
 * MyApp.outLoginUser during logout.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.ImageTools;

import java.io.File;

public class SharedUtils {
	/**
	 *
	 * @param context
	 * @param classHourName
	 *            课时名称
	 */
	public static void showShare(Context context, String classHourName) {
		// Initializes ShareSDK on every call, even though MyApp.onCreate also initializes it at
		// startup.
		ShareSDK.initSDK(context);

		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("Hi~这里是壹家教-" + classHourName
				+ "，我在壹家教！壹家教——一款O2O找好老师的学习服务平台！（壹家教，壹心壹意做家教）");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://share.example/index.html");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("壹家教——一款O2O找好老师的学习服务平台！（壹家教，壹心壹意做家教）");
		// imagePath是图片的本地路径，不存在时用应用图标生成
		File file = new File(ImageTools.path + "/icon_ketang.png");
		// Once written, the icon file is reused; only a share that finds the file missing pays for
		// decoding and saving the launcher icon.
		if (file.exists()) {
			oks.setImagePath(ImageTools.path + "/icon_ketang.png");
		} else {
			Bitmap bt = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			BitmapLinUtils.saveBitmapToFile(bt, ImageTools.path + "/icon_ketang.png");
			oks.setImagePath(ImageTools.path + "/icon_ketang.png");
		}
		oks.setUrl("http://share.example/index.html");
		// 用户点击分享的comment，人人网和QQ空间使用
		oks.setComment("壹家教");
		// 分享所在的网站，QQ空间使用
		oks.setSite("壹家教");
		// 分享网站的链接，QQ空间使用
		oks.setSiteUrl("http://share.example/index.html");

		// 启动分享菜单
		oks.show(context);
	}
	
	/**
	 *
	 * @param context
	 * @param platform
	 *            页面要分享的平台(如无需指定平台，设为null)
	 * @param title
	 *            页面要分享的标题
	 * @param neiRong
	 *            要分享的内容
	 * @param showContentEdit
	 *            该分享页面是否显示编辑内容框
	 */
	public static void showShare_2(Context context, String platform,
			String title, String neiRong, boolean showContentEdit) {

		// Unlike showShare, there is no initSDK call here, so it relies on MyApp.onCreate having
		// already initialized ShareSDK.
		final OnekeyShare oks = new OnekeyShare();
		// 不显示编辑框时静默分享
		oks.setSilent(!showContentEdit);
		// 分享的platform
		if (platform != null) {
			// With a null platform none is preset, so the user picks one from the menu.
			oks.setPlatform(platform);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享的标题
		oks.setTitle(title);
		oks.setTitleUrl("http://share.example/index.html");
		// 内容
		oks.setText(neiRong);
		// 图片本地路径
		File file = new File(ImageTools.logoPath);
		// Same fallback as showShare, but on ImageTools.logoPath, so the two methods keep separate
		// image files.
		if (file.exists()) {
			oks.setImagePath(ImageTools.logoPath);
		} else {
			Bitmap bt = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			BitmapLinUtils.saveBitmapToFile(bt, ImageTools.logoPath);
			oks.setImagePath(ImageTools.logoPath);
		}
		// 分享的镶嵌文字的  网络链接
		oks.setUrl("http://share.example/index.html");

		oks.setComment("壹家教");

		oks.setSite("壹家教");

		oks.setSiteUrl("http://share.example/index.html");

		// 显示
		oks.show(context);
	}

	/**
	 * 移除账号
	 * 
	 * @param context
	 */
	public static void outPlatform(Context context) {
		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		// Drops the stored QQ authorization, then sets ShareSDK's remove-cookie-on-authorize flag.
		qq.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
	}

}
