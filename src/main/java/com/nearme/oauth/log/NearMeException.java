/*
 * A failed server call. Either the call could not be made (the cause, statusCode -1), or the
 * server refused it: statusCode is its errorCode, result its whole form-encoded error reply
 * ("errorCode=6001&errorType=10002&errorMessage=..."), and getMessage its errorMessage.
 */
package com.nearme.oauth.log;

public class NearMeException extends Exception {

	private static final long serialVersionUID = 1L;

	public int statusCode = -1;

	public String result;

	private Exception mCause;

	public NearMeException(Exception cause) {
		super(cause);
		mCause = cause;
	}

	public NearMeException(int statusCode, String result, String message) {
		super(message);
		this.statusCode = statusCode;
		this.result = result;
	}

	public Exception getmCause() {
		return mCause;
	}
}
