/*
 * An oauth access token: its key and secret. The String constructor reads them from a reply such
 * as "oauth_token=<key>&oauth_token_secret=<secret>&userExist=0".
 */
package com.nearme.oauth.model;

public class AccessToken {

	private String token;
	private String secret;

	public AccessToken(String tokenString) {
		for (String part : tokenString.split("&")) {
			int i = part.indexOf('=');
			if (i < 0) {
				continue;
			}
			String key = part.substring(0, i);
			if (key.equals("oauth_token")) {
				token = part.substring(i + 1);
			} else if (key.equals("oauth_token_secret")) {
				secret = part.substring(i + 1);
			}
		}
		if (token == null || secret == null) {
			throw new IllegalArgumentException("no access token in: " + tokenString);
		}
	}

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
