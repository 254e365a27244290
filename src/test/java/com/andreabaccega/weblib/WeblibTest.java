/*
 * Covers weblib against StandInServer. ShortenUrl gives stable, distinct short URLs and reports
 * errors for an empty URL or a stopped server. A failed SimpleGetRequest leaves a null result or,
 * when asynchronous, sends a message with what -1. Headers reach the server in the order added and
 * are cleared by resetHeader.
 */
package com.andreabaccega.weblib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Message;

import com.andreabaccega.Await;
import com.andreabaccega.weblib.requests.SimpleGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeblibTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandInServer.start();
	}

	/** Shortens the url and gives back what the listener got: the short url, or "error". */
	private static String shorten(String url) throws Exception {
		// Holds whichever callback fires first. shorten waits until it is filled.
		final List<String> answer = new ArrayList<String>();
		ShortenUrl.shortenUrl(url, new ShortenUrl.ShortenUrlListener() {
			public void onError() {
				answer.add("error");
			}

			public void onUrlShortened(String urlShortened) {
				answer.add(urlShortened);
			}
		});
		Await.until(() -> !answer.isEmpty());
		return answer.get(0);
	}

	@Test
	public void shortenUrl() throws Exception {
		String first = shorten("http://www.example.com/a?b=c&d=e");
		String second = shorten("http://www.example.com/other");
		assertNotEquals("error", first);
		assertNotEquals(first, second);
		// The same long URL gets the same short URL again.
		assertEquals(first, shorten("http://www.example.com/a?b=c&d=e"));
		// An empty URL gets an error reply, which reaches onError.
		assertEquals("error", shorten(""));

		// With no server the connection fails, which also reaches onError. finally restarts the
		// server for the other tests.
		StandInServer.stop();
		try {
			assertEquals("error", shorten("http://www.example.com/a"));
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void failureLeavesNoResult() throws Exception {
		SimpleGetRequest request = new SimpleGetRequest();
		request.setAsynchronous(false);
		request.setUrl("http://ggl-shortener.appspot.com/?url=x").doRequest();
		// The first 13 characters are exactly {"short_url":.
		assertEquals("{\"short_url\":", request.getLatestResult().substring(0, 13));
		request.setUrl("http://nowhere.invalid/").doRequest();
		// A failed request does not keep the previous result.
		assertNull(request.getLatestResult());

		final List<Integer> what = new ArrayList<Integer>();
		request.setAsynchronous(true);
		// In asynchronous mode the outcome comes as a Message to this handler.
		request.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		});
		// The URL is still the unreachable one, so this fails too.
		request.doRequest();
		Await.until(() -> !what.isEmpty());
		// A failure is delivered with what set to -1.
		assertEquals(-1, (int) what.get(0));
	}

	@Test
	public void headersGoInOrderThroughThePrivateClient() throws Exception {
		final List<String> sent = new ArrayList<String>();
		DefaultHttpClient client = new DefaultHttpClient();
		// The interceptor sees the headers of each request this client sends.
		client.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				for (Header h : request.getHeaders("X-Test"))
					sent.add(h.getValue());
			}
		});
		SimpleGetRequest request = new SimpleGetRequest();
		request.setAsynchronous(false);
		// The request uses this client instead of the shared one.
		request.useHttpClient(client).setUrl("http://ggl-shortener.appspot.com/?url=x");
		request.addHeader("X-Test", "b").addHeader("X-Test", "a").doRequest();
		// Both values are sent, in the order they were added.
		assertEquals("[b, a]", sent.toString());

		sent.clear();
		// resetHeader drops the earlier headers, so only c is sent.
		request.resetHeader().addHeader("X-Test", "c").doRequest();
		assertEquals("[c]", sent.toString());
	}
}
