package com.talretix.onehourclassroom.utils;

/**
 * Answer of a confirm dialog.
 */
public interface ICallBack {
	void confirm();

	void cancel();
}
