/*
 * Receives the result of one SDK call: onSuccess with the content and code 1001, or onFailure
 * with a message and an error code (see Util.getStringByCode).
 */
package com.nearme.gamecenter.open.api;

public interface ApiCallback {

	void onSuccess(String content, int code);

	void onFailure(String content, int code);
}
