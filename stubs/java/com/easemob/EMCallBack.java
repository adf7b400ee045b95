// Stand-in for the Easemob chat cloud: the callback of a chat action.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
