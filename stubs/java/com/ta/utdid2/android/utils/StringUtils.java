// Stand-in for the utdid library's StringUtils: the one string test the code calls.
package com.ta.utdid2.android.utils;

public class StringUtils {
	/** True for null or a string of length 0. */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
