package com.talretix.onehourclassroom.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the gateway's JSON answers into the beans of the screens.
 */
public class GsonUtils {
	private static final Gson GSON = new Gson();

	/**
	 * The bean of the given class read from the JSON text; null when the text is empty or is not
	 * JSON of that shape.
	 */
	public static <T> T json2Bean(String json, Class<T> cls) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonParseException e) {
			SysooLin.i("json2Bean " + cls.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}
}
