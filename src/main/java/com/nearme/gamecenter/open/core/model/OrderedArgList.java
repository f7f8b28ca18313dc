/*
 * Parses a form-encoded reply such as "oauth_token=a&oauth_token_secret=b&userExist=0" into its
 * keys and values, in the order they came. Values are URL-decoded; a part without "=" gets an
 * empty value.
 */
package com.nearme.gamecenter.open.core.model;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderedArgList {

	private Map<String, Object> mMapArgs = new LinkedHashMap<String, Object>();

	public OrderedArgList(String args) {
		if (args == null) {
			return;
		}
		for (String part : args.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int i = part.indexOf('=');
			String key = i < 0 ? part : part.substring(0, i);
			String value = i < 0 ? "" : part.substring(i + 1);
			mMapArgs.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public Map<String, Object> getmMapArgs() {
		return mMapArgs;
	}
}
