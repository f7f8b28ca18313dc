/*
 * Checks how upload replies are judged. JsonParser.parseUploadResult and
 * XMLParser.parseUploadResult turn a reply body into success or failure. A live HTTP exchange
 * checks that HttpRequestHelper.uploadAppStart still reads a body that arrives after the headers.
 */
package com.oppo.statistics.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oppo.statistics.model.AppStartBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInNet;

/** How upload replies are read and judged. */
@RunWith(RobolectricTestRunner.class)
public class UploadReplyTest {
	@Test
	public void jsonReplySucceedsOn1001Or3001() {
		// Only codes 1001 and 3001 count as success, with or without msg. Other codes and text
		// that is not JSON give false.
		assertTrue(JsonParser.parseUploadResult("{\"code\":1001,\"msg\":\"ok\"}"));
		assertTrue(JsonParser.parseUploadResult("{\"code\":1001}"));
		assertTrue(JsonParser.parseUploadResult("{\"code\":3001,\"msg\":\"dup\"}"));
		assertTrue(JsonParser.parseUploadResult("{\"code\":3001}"));
		assertFalse(JsonParser.parseUploadResult("{\"code\":2001,\"msg\":\"no\"}"));
		assertFalse(JsonParser.parseUploadResult("<html>"));
	}

	@Test
	public void xmlReplySucceedsOnPositiveSize() {
		// Success needs a size element holding a positive number. A size of 0, a missing size, a
		// non-number, JSON and empty text all give false.
		assertTrue(XMLParser.parseUploadResult("<response><info>x</info><size>3</size></response>"));
		assertFalse(XMLParser.parseUploadResult("<response><size>0</size></response>"));
		assertFalse(XMLParser.parseUploadResult("<response><info>x</info></response>"));
		assertFalse(XMLParser.parseUploadResult("<response><size>n</size></response>"));
		assertFalse(XMLParser.parseUploadResult("{\"code\":1001}"));
		assertFalse(XMLParser.parseUploadResult(""));
	}

	@Test
	public void replyBodyArrivingLaterIsStillRead() throws Exception {
		// A collector that sends the status line and headers first and the body a moment later.
		StandInNet.serve("stats.example", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					byte[] body = "<response><size>1</size></response>".getBytes("UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					// The length is declared before the pause, so the client already has the
					// headers and must wait 300 ms for the body.
					Thread.sleep(300);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					// the client went away
				}
			}
		});
		Context ctx = RuntimeEnvironment.getApplication();
		AppStartBean bean = new AppStartBean();
		bean.setSsoid("0");
		bean.setTime("2024-01-01 10:00:00");
		// A true result shows that the delayed body was read and judged a success from its size of
		// 1.
		assertEquals(true, HttpRequestHelper.uploadAppStart(ctx, Collections.singletonList(bean)));
	}
}
