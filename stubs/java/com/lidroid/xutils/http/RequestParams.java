// Stand-in for xUtils 2's request parameters: form fields sent in the request body.
package com.lidroid.xutils.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> bodyParameters = new LinkedHashMap<String, String>();

	public void addBodyParameter(String name, String value) {
		bodyParameters.put(name, value);
	}

	public Map<String, String> getBodyParameters() {
		return Collections.unmodifiableMap(bodyParameters);
	}
}
