/*
 * Writes debug lines to the Android log under tag "SysooLin"; String.valueOf turns a null message
 * into "null".
 */
package com.talretix.onehourclassroom.utils;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class SysooLin {
	public static void i(String msg) {
		Log.i("SysooLin", String.valueOf(msg));
	}

	public static void i(int msg) {
		Log.i("SysooLin", String.valueOf(msg));
	}
}
