package com.talretix.onehourclassroom.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The file an app update is downloaded to: onehourclassroom/&lt;app name&gt;.apk on the external
 * storage.
 */
public class FileUtil {
	/** The update file made by the last createFile. */
	public static File updateFile;
	/** Whether the last createFile could make the update file (false without external storage). */
	public static boolean isCreateFileSucess;

	/** Makes the (empty) update file of this app name, when the external storage is there. */
	public static void createFile(String appName) {
		isCreateFileSucess = false;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "onehourclassroom");
		updateFile = new File(dir, appName + ".apk");
		try {
			isCreateFileSucess = (dir.isDirectory() || dir.mkdirs()) && (updateFile.exists() || updateFile.createNewFile());
		} catch (IOException e) {
			SysooLin.i("createFile: " + e.getMessage());
		}
	}
}
