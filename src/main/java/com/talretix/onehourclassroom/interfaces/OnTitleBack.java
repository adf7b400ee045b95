package com.talretix.onehourclassroom.interfaces;

/**
 * Replaces what the title bar's back button does.
 */
public interface OnTitleBack {
	void back();
}
