/*
 * Request parameters in the order they were added, sent form-encoded.
 */
package com.nearme.oauth.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AccountParams {

	private List<String[]> mParams = new ArrayList<String[]>();

	public AccountParams add(String key, String value) {
		mParams.add(new String[] { key, value });
		return this;
	}

	/**
	 * "k1=v1&k2=v2" with keys and values URL-encoded; a null value is sent empty.
	 */
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] param : mParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(param[1] == null ? "" : URLEncoder.encode(param[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}
}
