/*
 * Hands a worker's outcome back to the thread that made the handler: a message with what
 * Configuration.GLOBAL_HANDLER_SUCCESS goes to onSuccess, any other to onFailure, each with the
 * message's data (an empty Bundle when none was sent).
 */
package com.nearme.gamecenter.open.core.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nearme.gamecenter.open.core.model.Configuration;

public class MessageUtil {

	public interface CommonHDCallback {
		void onSuccess(Bundle data);

		void onFailure(Bundle data);
	}

	public static Handler getCommonHandler(final CommonHDCallback callback) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Configuration.GLOBAL_HANDLER_SUCCESS) {
					callback.onSuccess(msg.getData());
				} else {
					callback.onFailure(msg.getData());
				}
			}
		};
	}

	public static void sendOkToHandler(Handler handler) {
		sendOkToHandler(handler, null);
	}

	public static void sendOkToHandler(Handler handler, Bundle data) {
		send(handler, Configuration.GLOBAL_HANDLER_SUCCESS, data);
	}

	public static void sendFailToHandler(Handler handler) {
		sendFailToHandler(handler, null);
	}

	public static void sendFailToHandler(Handler handler, Bundle data) {
		send(handler, Configuration.GLOBAL_HANDLER_FAILURE, data);
	}

	private static void send(Handler handler, int what, Bundle data) {
		Message m = handler.obtainMessage(what);
		if (data != null) {
			m.setData(data);
		}
		m.sendToTarget();
	}
}
