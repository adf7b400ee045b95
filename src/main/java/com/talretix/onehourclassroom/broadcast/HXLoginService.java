package com.talretix.onehourclassroom.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.utils.SysooLin;

/**
 * Started after a login: logs the user into the chat service. The chat account's name and
 * password are both the user's id (the id the chat screens are opened with); an account that is
 * not there yet is created first.
 */
public class HXLoginService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (MyApp.getInstance().isLogin()) {
			final String chatId = MyApp.getInstance().getLoginUser().getYongHuId();
			try {
				EMChatManager.getInstance().createAccountOnServer(chatId, chatId);
			} catch (EaseMobException e) {
				SysooLin.i("chat account: " + e.getMessage());
			}
			EMChatManager.getInstance().login(chatId, chatId, new EMCallBack() {
				@Override
				public void onSuccess() {
					MyApp.getInstance().setUserName(chatId);
					MyApp.getInstance().setPassword(chatId);
					stopSelf();
				}

				@Override
				public void onError(int code, String message) {
					SysooLin.i("chat login failed: " + message);
					stopSelf();
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		} else {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
