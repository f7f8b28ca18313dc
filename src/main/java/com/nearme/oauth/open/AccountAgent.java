/*
 * Client of the game-center account server. Each call sends its parameters form-encoded, with
 * the app key and, where there is one, the access token, and returns the reply text. A reply
 * that is not HTTP 200 carries "errorCode=..&errorType=..&errorMessage=.." and is thrown as a
 * NearMeException; a call that cannot be made is thrown with its cause.
 */
package com.nearme.oauth.open;

import android.content.Context;
import android.os.Build;

import com.nearme.oauth.log.LogUtil;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.model.NDouProductInfo;
import com.nearme.oauth.provider.URLProvider;
import com.nearme.oauth.util.Constants;
import com.nearme.oauth.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * One shared instance; each call builds its own fresh AccountParams, so calls share no request
 * state, and of the Context parameters only visitorReg uses its one, for the IMEI.
 */
public class AccountAgent {

	private static AccountAgent sInstance = new AccountAgent();

	public static AccountAgent getInstance() {
		return sInstance;
	}

	private AccountAgent() {
	}

	public String getParam(Context context) throws NearMeException {
		// No token: the body carries only appKey.
		return post(URLProvider.URL_GET_PARAM, null, new AccountParams());
	}

	public String getNotice(Context context, AccessToken token, String ver) throws NearMeException {
		return post(URLProvider.URL_GET_NOTICE, token, new AccountParams().add("ver", ver));
	}

	public String requestGetDownloadUrl(Context context, AccessToken token, String ver, String param, String key)
			throws NearMeException {
		return post(URLProvider.URL_GET_DOWNLOAD_URL, token,
				new AccountParams().add("ver", ver).add("param", param).add("key", key));
	}

	/**
	 * Returns normally while the token is valid.
	 */
	public String checkToken(Context context, AccessToken token) throws NearMeException {
		return post(URLProvider.URL_CHECK_TOKEN, token, new AccountParams());
	}

	public String getGCUserInfo(Context context, AccessToken token) throws NearMeException {
		return post(URLProvider.URL_GET_USER_INFO, token, new AccountParams());
	}

	/**
	 * A token for the phone account with this uid.
	 */
	public String updateToken(Context context, String uid) throws NearMeException {
		return post(URLProvider.URL_UPDATE_TOKEN, null, new AccountParams().add("uid", uid));
	}

	public String getXauthAccessToken(Context context, String username, String password) throws NearMeException {
		// No token is sent, since this call is what obtains one; the credentials go as form fields
		// in the POST body.
		return post(URLProvider.URL_XAUTH, null,
				new AccountParams().add("x_auth_username", username).add("x_auth_password", password));
	}

	/**
	 * Signs the device in as a visitor; the token reply also tells by userExist whether this
	 * device had registered before ("0").
	 */
	public String visitorReg(Context context) throws NearMeException {
		return post(URLProvider.URL_VISITOR_REG, null,
				new AccountParams().add("imei", Util.getPhoneImei(context)).add("model", Build.MODEL));
	}

	public String getUserNDou(Context context, AccessToken token) throws NearMeException {
		return post(URLProvider.URL_GET_NDOU, token, new AccountParams());
	}

	public String getUserBalance(Context context, AccessToken token) throws NearMeException {
		return post(URLProvider.URL_GET_BALANCE, token, new AccountParams());
	}

	/**
	 * post appends appKey and the token fields to the caller's params, so passing the same
	 * AccountParams to a second call would send those fields twice.
	 */
	public String requestKeBiPayment(Context context, AccessToken token, AccountParams params) throws NearMeException {
		return post(URLProvider.URL_KEBI_PAYMENT, token, params);
	}

	public String requestNDouPayment(Context context, AccessToken token, NDouProductInfo productInfo)
			throws NearMeException {
		// The price goes as its decimal text, e.g. 50 becomes "50".
		return post(URLProvider.URL_NDOU_PAYMENT, token, new AccountParams().add("partnerOrder", productInfo.getOrder())
				.add("productName", productInfo.getProductName()).add("price", productInfo.getPrice() + ""));
	}

	public String requestGetMyGame(Context context, AccessToken token, String ver, String uid, String pkg)
			throws NearMeException {
		return post(URLProvider.URL_GET_MY_GAME, token,
				new AccountParams().add("ver", ver).add("uid", uid).add("packageName", pkg));
	}

	/**
	 * Adds the common fields to params, sends one POST and returns the reply body, throwing a
	 * NearMeException for any non-200 status or I/O failure.
	 */
	private String post(String url, AccessToken token, AccountParams params) throws NearMeException {
		// Common fields come after the call's own, e.g. getNotice with ver "1" sends
		// "ver=1&appKey=<key>&oauth_token=<t>&oauth_token_secret=<s>".
		params.add("appKey", Constants.APP_KEY);
		if (token != null) {
			params.add("oauth_token", token.getToken()).add("oauth_token_secret", token.getSecret());
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constants.request_time_out);
			conn.setReadTimeout(Constants.request_time_out);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.encode().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// A non-200 reply carries its text on the error stream; when that stream is null, read
			// turns it into "".
			String body = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
			if (Constants.DEBUG) {
				LogUtil.i(Constants.TAG, url + " -> " + status + " " + body);
			}
			if (status != HttpURLConnection.HTTP_OK) {
				// The body is read before throwing so the exception's result holds the whole error
				// reply.
				throw refused(status, body);
			}
			return body;
		} catch (IOException e) {
			// Only I/O failures are wrapped here; the NearMeException from refused is not an
			// IOException and passes through unchanged, and the finally block disconnects in every
			// case.
			throw new NearMeException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Starts from the HTTP status, so a body with no parsable errorCode still yields a code; e.g.
	 * status 400 with "errorCode=6001&errorMessage=bad%20token" gives statusCode 6001 and message
	 * "bad token".
	 */
	private static NearMeException refused(int httpStatus, String body) {
		int code = httpStatus;
		String message = null;
		for (String part : body.split("&")) {
			int i = part.indexOf('=');
			if (i < 0) {
				// Parts without '=' carry no key and are skipped.
				continue;
			}
			try {
				String key = part.substring(0, i);
				String value = URLDecoder.decode(part.substring(i + 1), "UTF-8");
				if (key.equals("errorCode")) {
					code = Integer.parseInt(value);
				} else if (key.equals("errorMessage")) {
					message = value;
				}
			} catch (Exception e) {
			}
		}
		return new NearMeException(code, body, message);
	}

	/**
	 * Reads the whole stream into memory, closes it and decodes it as UTF-8; a null stream gives
	 * "".
	 */
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}
}
