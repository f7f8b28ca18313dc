/*
 * Runs WorkThread against a GameCenterServer that is started before and stopped after each test,
 * and records what its callback reports in two fields. Every request goes through run(), which
 * starts the thread and waits for it. The assertions therefore read the fields only after the
 * callback has had its chance to fire.
 */
package com.nearme.gamecenter.open.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nearme.oauth.provider.URLProvider;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameCenterServer;

@RunWith(RobolectricTestRunner.class)
public class WorkThreadTest {
	private GameCenterServer server;
	/**
	 * Set only by the callbacks; both start null in every test because JUnit builds a new instance
	 * for each test method.
	 */
	private String response;
	private Exception failure;

	@Before
	public void setUp() {
		server = GameCenterServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void run(HttpUriRequest request) throws Exception {
		WorkThread thread = new WorkThread(request, new WorkThread.Callback() {
			public void onSuccess(String r) {
				response = r;
			}

			public void onFailure(Exception e) {
				failure = e;
			}
		}, RuntimeEnvironment.getApplication());
		thread.start();
		// Waits at most 15 seconds; if the thread is still running then, the test goes on with
		// whatever the fields hold by that point.
		thread.join(15000);
	}

	@Test
	public void getAndPostPassTheReplyToTheCallback() throws Exception {
		run(new HttpGet(URLProvider.GC_WEB_GAMES));
		assertEquals("<html><body><h1>web/games</h1></body></html>", response);

		HttpPost post = new HttpPost(URLProvider.URL_GET_PARAM);
		post.setEntity(new StringEntity("appKey=work-thread"));
		run(post);
		// The reply is expected to be a JSON object holding only a numeric sysId, and the server's
		// call log must show the POST body appended as a query string to open/param.
		assertTrue(response, response.matches("\\{\"sysId\":\\d+\\}"));
		assertTrue(server.calls.contains("open/param?appKey=work-thread"));
		assertNull(failure);
	}

	@Test
	public void unansweredRequestGoesToOnFailure() throws Exception {
		// With the server stopped before the request, onFailure must fire and onSuccess must not.
		server.stop();
		run(new HttpGet(URLProvider.GC_WEB_GAMES));
		assertNotNull(failure);
		assertNull(response);
	}
}
