/*
 * Downloads an update APK in the background and reports progress through an ongoing notification.
 * onStartCommand reads the app name and URL extras and has FileUtil create the target file. Only
 * after that does it build the notification and then start the download, because the progress
 * handler writes into the notification and RemoteViews fields that createNotification fills. A
 * DownloadTask on its own thread reports back through a DownLoadListener: percent updates travel
 * as handler message 22 into the progress bar, and completion sends message 23 and picks an
 * outcome by result code. On success the same notification is reposted as a tappable install entry
 * for FileUtil.updateFile.
 */
package com.talretix.onehourclassroom.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.FileUtil;
import com.talretix.onehourclassroom.utils.SysooLin;

public class UpdateService extends Service {

	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	private Intent updateIntent;
	private RemoteViews contentView;

	private String app_name;
	private String down_url;
	
	/**
	 * The handler is built with the service on the main thread. Message 22 carries the percent in
	 * arg1 and redraws the bar, 23 stops the service, and 21 does nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 21){
				
			}else if(msg.what == 22){
				contentView.setTextViewText(R.id.notificationPercent, msg.arg1+"%");
				contentView.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
				notification.contentView =  contentView;
				// The layout id doubles as the notification id, so each update replaces the entry
				// posted in createNotification instead of adding a new one.
				notificationManager.notify(R.layout.notification_item,notification);
			}else if (msg.what == 23) {
				stopSelf();
			}
		};
	};
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		app_name = intent.getStringExtra("Key_App_Name");
		down_url = intent.getStringExtra("Key_Down_Url");
		
		FileUtil.createFile(app_name);

		// When FileUtil does not report the file as created, nothing is shown and the service
		// stops at once.
		if (FileUtil.isCreateFileSucess) {
			createNotification();
			createThread();
		} else {
			stopSelf();
		}

		return START_REDELIVER_INTENT; // a restart after the system killed the service gets its intent again
	}

	public void createThread() {
		//线程下载更新
		downLoadApk(down_url);
	}

	public void createNotification() {

		notification = new Notification(R.drawable.ic_launcher,
				app_name + getString(R.string.is_downing), System.currentTimeMillis());
		// The ongoing flag keeps the entry from being swiped away while downloading; success swaps
		// it for auto-cancel.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);

		contentView.setTextViewText(R.id.notificationTitle, app_name + getString(R.string.is_downing));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

		notification.contentView = contentView;

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(R.layout.notification_item, notification);

	}

	/**
	 * 下载apk文件
	 */
	protected void downLoadApk(String url) {
		
		SysooLin.i("apk path = " + FileUtil.updateFile.getAbsolutePath());
		
		new Thread(new DownloadTask(new DownLoadListener() {
			
			@Override
			public void onPercentUpdate(int percent) {
				SysooLin.i("下载进度" + percent);
				// For example, a percent of 40 becomes the text 40% and a bar at 40 of 100.
				handler.sendMessage(handler.obtainMessage(22, percent, 0));
			}
			
			@Override
			public void onDone(boolean isSucess,int resultCode) {
				handler.sendEmptyMessage(23);
				// 3: 下载失败, 2: 链接错误, 4: 空间不足, 1: 下载成功
				if (resultCode == 3) {
					Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_LONG).show();
					stopSelf();
				} else if (resultCode == 2) {
					Toast.makeText(UpdateService.this, "下载链接错误", Toast.LENGTH_LONG).show();
					stopSelf();
				} else if (resultCode == 4) {
					Toast.makeText(UpdateService.this, "存储空间不足", Toast.LENGTH_LONG).show();
					stopSelf();
				} else if (resultCode == 1) {
					// 下载完毕后变换通知形式
					Uri uri = Uri.fromFile(FileUtil.updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,"application/vnd.android.package-archive");
					// Tapping the finished entry opens the downloaded file with the
					// package-archive type, so the system installer handles it.
					pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(UpdateService.this, app_name,getString(R.string.down_sucess), pendingIntent);
					notificationManager.notify(R.layout.notification_item, notification);
					stopSelf();
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		}, url, FileUtil.updateFile.getAbsolutePath())).start();
	}
	
	
	
}
