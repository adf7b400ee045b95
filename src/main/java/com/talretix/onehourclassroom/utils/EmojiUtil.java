/*
 * Reports whether text has an emoji-like char: containsEmoji scans char by char with isEmoji,
 * which FilterUtil also applies to each typed char.
 */
package com.talretix.onehourclassroom.utils;

/**
 * Tells emoji apart from ordinary text.
 */
public class EmojiUtil {
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length(); i++) {
			if (isEmoji(source.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	static boolean isEmoji(char c) {
		// Any surrogate half counts, so every character beyond the Basic Multilingual Plane is
		// treated as emoji.
		return Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
				|| c == 0x200D || c == 0xFE0F;
	}
}
