/*
 * Callback contract for a download reporting progress, completion result, or cancellation.
 */
package com.talretix.onehourclassroom.download;

public interface DownLoadListener {
	
	//下载开始，进度更新
	public void onPercentUpdate(int percent);
	
	//下载结束
	public void onDone(boolean isSucess,int resultCode);
	
	//取消
	public void onCancel();

}
