/*
 * Application subclass holding process-wide state: the HTTP clients, the logged-in user, a stack
 * of open activities, the saved location, version and channel info, and static handles to the chat
 * helper, location client and toast helper. The constructor builds both HTTP clients before
 * onCreate runs. onCreate then loads the saved coordinates and initializes ShareSDK, the chat SDK,
 * the Baidu map SDK, the image loader and crash reporting, in that order. Login state is just the
 * loginUser field: setLoginUser sets it, isLogin tests it and outLoginUser clears it. Chat account
 * and contact calls all pass through to the shared DemoHXSDKHelper.
 */
package com.talretix.onehourclassroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.SharedUtils;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.talretix.onehourclassroom.model.LoginUser;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.ToastCommom;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;

import zom.easemob.chatuidemo.DemoHXSDKHelper;
import zom.easemob.chatuidemo.domain.User;

public class MyApp extends Application {

    public HttpUtils http;
    public static Context applicationContext;

    private AlertDialog.Builder accountRemovedBuilder;
    private static MyApp instance;
    /**
     * Created when the class loads, so it already exists when onCreate calls onInit on it.
     */
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    public static LocationClient mLocationClient = null;
    public static ToastCommom toastCommom;
    public static String versionName = "";
    public static Integer versionCode = 0;
    public static boolean hxIsLogin = false;
    public static String quDaoId = "";

    public  static int  width = 0;
    public  static int  height = 0;



    /**
     * Used as a stack: addActivity pushes, removeActivity pops the most recent entry, and exit
     * finishes them all.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    public MyApp() {
        // The static handles are set in the constructor, so getInstance and applicationContext
        // work as soon as the Application object exists, before onCreate.
        applicationContext = this;
        instance = this;
        asyncHttpClient = new AsyncHttpClient();
        // 25 * 1000 = 25000 ms is the default timeout. setTime replaces it, also in milliseconds.
        asyncHttpClient.setTimeout(25 * 1000);
        // The standard Java proxy setting, when given, points the app's requests at that proxy.
        if (System.getProperty("http.proxyHost") != null)
            asyncHttpClient.setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
        // All requests of AsyncHttpClient share one HttpContext; httpclient 4.5's proxy-auth step reads the
        // connection from it and, with requests running at once, can get another request's released one
        // (ConnectionShutdownException). No proxy here asks for auth, so that step is left out.
        ((DefaultHttpClient) asyncHttpClient.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);

        // A second, separate client used by doPost; setTime changes only asyncHttpClient, not this
        // one.
        http = new HttpUtils();

    }

    public void setTime(int timeout){
        asyncHttpClient.setTimeout(timeout);

    }

    public void doPost(String url, RequestParams params
            , RequestCallBack<String> callBack) {
        // Sends a POST through the xUtils client; the callback receives the response as a String.
        http.send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }


    public static MyApp getInstance() {
        return instance;
    }



    public static ToastCommom getToast() {
        return toastCommom;
    }

    // add
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 从Activity列表中移除最后一个Activity
    public void removeActivity() {
        if(activityList.size() != 0){
            // Removes the newest entry, not a particular activity; an empty list is left as it is.
            activityList.remove(activityList.size() - 1);
        }
    }

    // 应用程序退出
    public void exit() {
        for (Activity activity : activityList) {
            if (activity != null)
                activity.finish();
        }
        // Ends the process after asking each tracked activity to finish; null entries are skipped.
        System.exit(0);
    }
    private boolean isConflict = false;// 聊天室冲突
    /**
     * Java runs field initializers before the constructor body, so this null is assigned first and
     * then replaced by the client built in the constructor.
     */
    public AsyncHttpClient asyncHttpClient = null;
    private LoginUser loginUser = null;
    private boolean isCurrentAccountRemoved = false;// 账号被移除
    public final String PREF_USERNAME = "username";
    public Double jingDu = 0.0;
    public Double weiDu = 0.0;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp2 = getSharedPreferences("loginInfo", MODE_PRIVATE);
        // Coordinates are stored as strings in the loginInfo preferences. With no saved value, the
        // default "0.0" parses to 0.0, and a non-numeric value makes parseDouble throw.
        jingDu = Double.parseDouble(sp2.getString("jingDu", "0.0"));
        weiDu = Double.parseDouble(sp2.getString("weiDu", "0.0"));
        ShareSDK.initSDK(instance);
        initEasemobChat();
        // 初始化 baidumap
        initBaiduMap();
        ImageTools.initImageLoader(instance);
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);


        PackageInfo info = null;
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is the flag that fills appInfo.metaData, which the channel lookup
            // below reads.
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            info = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = info.versionName;
        versionCode = info.versionCode;
        //获取渠道ID
        quDaoId =  appInfo.metaData.getString("UMENG_CHANNEL");

       toastCommom=  ToastCommom.createToastConfig();
    }

    private void initBaiduMap() {
        // 初始化 baidumap
        SDKInitializer.initialize(getApplicationContext());
        // Shared static location client; it stays null until onCreate gets here.
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
    }

    private void initEasemobChat() {
        hxSDKHelper.onInit(applicationContext);
        // Runs after onInit and turns on the chat SDK's roster option.
        EMChatManager.getInstance().getChatOptions().setUseRoster(true);
    }







    /**
     * 获取登陆的用户
     *
     * @return
     */
    public LoginUser getLoginUser() {
        // With no user set, exit() finishes every tracked activity and ends the process, so
        // callers only get a usable user while logged in.
        if (loginUser == null) {
            exit();
            return new LoginUser();
        }
        return loginUser;
    }

    /**
     * 设置登陆的用户
     *
     * @param user
     */
    public void setLoginUser(LoginUser user) {
        this.loginUser = user;
    }

    /**
     * Activity是否登陆
     *
     * @return
     */
    public boolean isLogin() {
        // True from a setLoginUser call with a non-null user until outLoginUser clears the field.
        return !(loginUser == null);
    }

    /**
     * 登出
     */
    public void outLoginUser() {
        // Sign out of QQ first. Then drop only the saved password ("USER"/"passwordStr", where
        // LoginActivity keeps it) and keep the other keys. Then clear the user so isLogin turns false.
        SharedUtils.outPlatform(instance);
        SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
        sharedPreferences.edit().remove("passwordStr").commit();
        loginUser = null;
    }

    /**
     * 获取好友列表
     *
     * @return
     */
    public Map<String, User> getContactList() {
        // Contacts, chat id and password live in the static hxSDKHelper, so these accessors share
        // one state across the whole process.
        return hxSDKHelper.getContactList();
    }

    /**
     * 保存好友列表
     *
     * @param map
     */
    public void setContactList(Map<String, User> map) {
        hxSDKHelper.setContactList(map);
    }

    /**
     * 获取当前登陆用户名
     *
     * @return
     */
    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    /**
     * 获取密码
     *
     * @return
     */
    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    /**
     * 设置用户名
     *
     * @param username
     */
    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    /**
     * 设置密码
     *
     * @param pwd
     */
    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }


    /**
     * 退出登录,清空数据
     */
    public void logout(final EMCallBack emCallBack) {
        // Signs out of the chat service through the helper, passing emCallBack straight on. It
        // does not clear loginUser; outLoginUser does that.
        hxSDKHelper.logout(emCallBack);
    }

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    /**
     * 是否聊天室冲突 , true 为冲突
     *
     * @return
     */
    public boolean getConflict() {
        return isConflict;
    }

    public  boolean isConflictDialogShow;
    public AlertDialog.Builder conflictBuilder;
    public boolean isAccountRemovedDialogShow;


}
