/*
 * Starts UpdateService as the app would, with the app name and download URL as extras, then checks
 * its notification and the file it writes. A URL from server.store leads to an ongoing
 * notification, a file named after the app holding exactly the stored bytes, and a finished
 * notification that opens the package installer on that file; a bad link or unmounted storage
 * makes the service stop itself.
 */
package com.talretix.onehourclassroom.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.FileUtil;

import java.nio.file.Files;
import java.util.Random;

import gateway.GatewayServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The app update: UpdateService started as its extras say, downloading from the stand-in server. */
public class UpdateServiceTest extends AppTest {

	private static UpdateService start(String url) {
		Intent intent = new Intent(app(), UpdateService.class).putExtra("Key_App_Name", "壹家教课堂")
				.putExtra("Key_Down_Url", url);
		// create then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
		// id 1, and returns the service for the stop checks.
		return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
	}

	private static Notification shown() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's notification is looked up under the id R.layout.notification_item; null
		// when none is shown.
		return shadowOf(nm).getNotification(R.layout.notification_item);
	}

	@Test
	public void updateDownloadedToItsFileAndOfferedForInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] apk = new byte[300000];
		// A fixed seed gives 300000 reproducible bytes, compared byte for byte with the saved
		// file.
		new Random(7).nextBytes(apk);
		UpdateService service = start(server.store(apk, "apk"));
		assertTrue((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals("壹家教课堂.apk", FileUtil.updateFile.getName());
		assertArrayEquals(apk, Files.readAllBytes(FileUtil.updateFile.toPath()));
		Notification done = shown();
		assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(FileUtil.updateFile), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void badLinkAndMissingStorageStopTheDownload() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateService bad = start(GatewayServer.BASE + "files/none.apk");
		waitForToast("下载链接错误");
		assertTrue(shadowOf(bad).isStoppedBySelf());

		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UpdateService noStorage = start(GatewayServer.BASE + "files/none.apk");
		assertTrue(shadowOf(noStorage).isStoppedBySelf());
		// a service the system kills is started again with its intent, not with none
		assertEquals(Service.START_REDELIVER_INTENT, noStorage.onStartCommand(new Intent(app(), UpdateService.class), 0, 2));
		assertNull(shown());
	}
}
