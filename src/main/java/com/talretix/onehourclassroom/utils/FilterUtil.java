package com.talretix.onehourclassroom.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters of the edit fields.
 */
public class FilterUtil {
	/** Drops emoji from what is typed. */
	public static final InputFilter FILTER_EMOJI = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (!EmojiUtil.isEmoji(source.charAt(i))) {
					kept.append(source.charAt(i));
				}
			}
			return kept.length() == end - start ? null : kept;
		}
	};

	/**
	 * Text built by joining server values, with the "null" that absent values leave in it taken
	 * out and the ends trimmed; "" for null.
	 */
	public static String filterStr(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("null", "").trim();
	}
}
