/*
 * Holds one shared int constant, NUM, set to nine, for reuse.
 */
package com.talretix.onehourclassroom.utils.multiImgUpload;

public class Constants {
	/**
	 * 一页显示的数量
	 */
	public final static int NUM = 9;
}
