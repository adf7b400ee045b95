/*
 * Base for the app's screens. onCreate registers the activity with the app-wide activity stack and
 * grabs the notification service. A subclass's setContentView call then wraps its layout in a
 * shared frame with a title bar, and runs initData and initView. The title bar's back area calls
 * back, which either finishes or defers to an OnTitleBack hook, while clicks on the right-hand
 * event area go to the subclass's onClick. Lifecycle overrides report page start and end to the
 * analytics agent, and start and finish calls add transition animations; subclasses also share one
 * progress dialog, one confirm dialog and keyboard hiding.
 */
package com.talretix.onehourclassroom.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.amin.ActivityAmin;
import com.talretix.onehourclassroom.interfaces.OnTitleBack;
import com.talretix.onehourclassroom.utils.ICallBack;
import com.talretix.onehourclassroom.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import zom.easemob.applib.controller.HXSDKHelper;
import zom.easemob.chatuidemo.utils.CommonUtils;

/**
 * 描述：Activiyt 基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Exposes the id of the title bar's right-hand area so subclasses can recognise it in their
     * onClick, since setContentView registers this activity as that area's click listener.
     */
    public static final int EVENT_ID = R.id.ll_Top_Event;
    /**
     * One fixed id serves as both the notification id and the PendingIntent request code, so each
     * new message notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 11;
    /**
     * Points at this activity itself and is used as the Context for toasts and dialogs.
     */
    protected BaseActivity base = null;
    /**
     * 加载进度对话框
     */
    public CustomProgressDialog pd = null;
    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();
    /**
     * When set, runs in place of finish when the back area is tapped.
     */
    private OnTitleBack onTitleBack = null;
    private View layout;
    private LinearLayout ll_BaseTitle;
    private TextView tv_Top_Title;
    public ImageView iv_Top_Event;
    public LinearLayout ll_Top_Event;
    protected LinearLayout ll_Top_Back;
    public TextView tv_Top_Event;
    
    /**
     * Assigned in onCreate, so it stays null until super.onCreate has run.
     */
    protected NotificationManager notificationManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //如果不是登录界面则加入activity栈
		if(!getClass().getName().equals(LoginActivity.class.getName())){
			// LoginActivity is kept out of the app-wide activity stack; every other subclass is
			// added here.
			MyApp.getInstance().addActivity(this);
		} 

        this.base = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
    }

    @SuppressLint("InflateParams") 
    @Override
    public void setContentView(int layoutResID) {
        // Must be requested before the content is set, otherwise the platform rejects the feature
        // request; the custom title bar below replaces the system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取父布局
        layout = View.inflate(this, R.layout.activity_base, null);
        // The subclass layout is inflated as a child of this frame, so its views can be found with
        // the activity's findViewById once the wrapper is set.
        FrameLayout fl = (FrameLayout) layout.findViewById(R.id.base_context);
        // 添加布局文件到FrameLayout
        getLayoutInflater().inflate(layoutResID, fl, true);
        super.setContentView(layout);

        // These lookups only work after super.setContentView, so subclasses must call
        // setContentView before touching any title bar field.
        ll_BaseTitle = (LinearLayout) findViewById(R.id.ll_BaseTitle);
        iv_Top_Event = (ImageView) findViewById(R.id.iv_Top_Event);
        tv_Top_Event = (TextView) findViewById(R.id.tv_Top_Event);
        tv_Top_Title = (TextView) findViewById(R.id.tv_Top_Title);
        ll_Top_Event = (LinearLayout) findViewById(R.id.ll_Top_Event);
        ll_Top_Back = (LinearLayout) findViewById(R.id.ll_Top_Back);
        // 设置事件监听
        ll_Top_Event.setOnClickListener(this);
        // 返回
        ll_Top_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	closeSoftKey();
                back();
            }
        });
        // Starts with no icon: the icon is hidden, the text shown, and the whole event area made
        // invisible until a subclass calls showEventImage or setEventText.
        showEventImage(0);
        // initData runs before initView, and both run after the title bar is wired, so subclass
        // code in them can already set title text or buttons.
        initData();
        initView();
    }

    /**
     * 销毁Activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //如果是主页不进行移除activity
		if(!getClass().getName().equals(MainActivity.class.getName())){
			 // MainActivity is not removed from the app-wide stack when destroyed; every other
			 // subclass calls removeActivity.
			 MyApp.getInstance().removeActivity();
		}
    }

    /**
     * 点击返回
     */
    protected void back() {
        if (onTitleBack == null) {
            finish();
        } else {
            onTitleBack.back();
        }
    }

    /**
     * 销毁Activity
     */
    @Override
    public void finish() {
        super.finish();
        // Plays the closing transition after the finish request.
        ActivityAmin.finishActivityAmin(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Screens opened from MainActivity get no transition animation; screens opened from any
        // other subclass play it.
        if(!getClass().getName().equals(MainActivity.class.getName())){
		         ActivityAmin.startActivityAmin(this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if(!getClass().getName().equals(MainActivity.class.getName())){
        ActivityAmin.startActivityAmin(this);
        }
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
		// The page name ended here matches the one started in onResume, since both come from
		// getRunningActivityName.
		MobclickAgent.onPageEnd(getRunningActivityName());
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Resets the chat notifier whenever any screen comes to the front.
    	HXSDKHelper.getInstance().getNotifier().reset();
        MobclickAgent.onPageStart(getRunningActivityName());
		MobclickAgent.onResume(this);
    }
    
    /**
     *  显示消息通知
     * 
     * @param message
     */
    protected void notifyNewMessage(EMMessage message) {
        //如果程序在后台
        if (!EasyUtils.isAppRunningForeground(this)){
            // Returns when the app is not in the foreground, so no notification is built in that
            // case.
            return;
        }

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
        String ticker = CommonUtils.getMessageDigest(message, this);
        String st = getResources().getString(R.string.expression);
        if(message.getType() == EMMessage.Type.TXT){
        	// In text messages, bracketed tokens of two or three characters are replaced by the
        	// expression string; for example "hi [ab]" becomes "hi " followed by that resource
        	// text.
        	ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
        }
		mBuilder.setTicker(message.getFrom()+": " + ticker);
		Intent intent = new Intent(this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ONE_SHOT lets the pending intent fire once; tapping it opens MainActivity in a new
		// task.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pendingIntent);
		Notification notification = mBuilder.build();
		notificationManager.notify(NOTIFICATION_ID, notification);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * 描述：显示toast消息
     * 
     * @param msg
     *            消息
     */
    public void showToast(String msg) {
        Toast.makeText(base, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        // The dialog is created lazily and reused until dismissProgressDialog clears the field.
        if (pd == null) {
            pd = CustomProgressDialog.createDialog(this);
        }
        pd.setCanceledOnTouchOutside(true);
        pd.show();
    }

    /**
     * 显示提交进度对话框(这种形式可以设置内容,按钮是否可点击...)
     * 
     * @param content
     *            对话框的内容
     * @param isCancel
     *            点击对话框以外的范围是否让对话框消失
     */
    public void showProgressDialog(String content, boolean isCancel) {
        if (pd == null) {
            pd = CustomProgressDialog.createDialog(this);
        }
        // A null or empty content leaves the dialog's current message unchanged.
        if (!TextUtils.isEmpty(content))
            pd.setMessage(content);
        pd.setCanceledOnTouchOutside(isCancel);
        pd.show();
    }

    /**
     * 关闭提交加载进度对话框
     */
    public void dismissProgressDialog() {

        // Does nothing while the activity is finishing; otherwise the field is cleared so the next
        // show call creates a new dialog.
        if (!isFinishing() && pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * 描述：显示或隐藏title
     * 
     * @param isShow
     */
    protected void showTitle(boolean isShow) {
        // Only the hide case is handled: the bar's background becomes transparent but the bar
        // keeps its place, and passing true changes nothing.
        if (!isShow) {
            ll_BaseTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * 描述：设置title文字
     * 
     * @param title
     */
    protected void setTitleText(String title) {
        tv_Top_Title.setText(title);
    }

    /**
     * Switches the right-hand area to text mode: text visible, icon gone, area shown.
     */
    public void setEventText(String title) {
        tv_Top_Event.setText(title);
        tv_Top_Event.setVisibility(View.VISIBLE);
        iv_Top_Event.setVisibility(View.GONE);
        showEvent(true);
    }
   public View  getTopEventView() {
		return ll_Top_Event;
	}
    /**
     * 描述：标题右上角按钮的显示与隐藏
     * 
     * @param isVisibility
     */
    protected void showEvent(boolean isVisibility) {
        // Hiding uses INVISIBLE, so the area keeps its space in the bar, unlike showBaseUpBar,
        // which uses GONE.
        ll_Top_Event.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 描述：右上角图标的显示与隐藏
     * 
     * @param resId
     */
    protected void showEventImage(int resId) {
        // A resource id of 0 means no icon: the area switches to text mode and is hidden as a
        // whole.
        if (resId != 0) {
            iv_Top_Event.setVisibility(View.VISIBLE);
            iv_Top_Event.setImageResource(resId);
            tv_Top_Event.setVisibility(View.GONE);
            showEvent(true);
        } else {
            iv_Top_Event.setVisibility(View.GONE);
            tv_Top_Event.setVisibility(View.VISIBLE);
            showEvent(false);
        }
    }

    /**
     * 描述：左上角按钮的显示与隐藏
     * 
     * @param isVisibility
     */
    public void showBack(boolean isVisibility) {
        ll_Top_Back.setVisibility(isVisibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 描述：标题父布局的显示与隐藏
     * 
     * @param isVisibility
     */
    protected void showBaseUpBar(boolean isVisibility) {
        ll_BaseTitle.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    public void setOnTitleBack(OnTitleBack onTitleBack) {
        this.onTitleBack = onTitleBack;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getRunningActivityName(){
		String contextString = this.toString();
		// Cuts the simple class name out of the default toString form; for example
		// "com.x.activity.MainActivity@1a2b" yields "MainActivity".
		return contextString.substring(contextString.lastIndexOf(".")+1,contextString.indexOf("@"));
	}
    
    /**
     * Holds the dialog most recently built by creatDialog; the button listeners dismiss whatever
     * this field holds at the moment of the click.
     */
    protected AlertDialog alertDialog;
	/**
	 * 创建一个dialog
	 */
	protected void creatDialog(String title, final ICallBack iCallBack) {
		// Builds a confirm dialog with the given title: cancel only dismisses it, while sure
		// dismisses it first and then calls iCallBack.confirm.
		AlertDialog.Builder builder = new AlertDialog.Builder(base,
				AlertDialog.THEME_HOLO_LIGHT);
		View view = LayoutInflater.from(base).inflate(
				R.layout.dialog_del_friend, null);
		builder.setView(view);
		TextView dialog_del_friend_title = (TextView) view
				.findViewById(R.id.dialog_del_friend_title);
		TextView dialog_fbcg_cancel = (TextView) view
				.findViewById(R.id.dialog_del_friend_cancel);
		TextView dialog_fbcg_sure = (TextView) view
				.findViewById(R.id.dialog_del_friend_sure);
		dialog_del_friend_title.setText(title);
		dialog_fbcg_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		dialog_fbcg_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				iCallBack.confirm();
			}
		});
		alertDialog = builder.show();
	}
	/**
	 * 关闭键盘
	 */
	public void closeSoftKey() {
		// peekDecorView returns null when the window has no decor yet; in that case there is no
		// window token and nothing to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
