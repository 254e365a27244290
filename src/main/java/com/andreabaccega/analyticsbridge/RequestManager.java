/*
 * Queues hit parameter lists and sends them one at a time from a single background thread.
 * enqueueRequest adds to the static queue and starts that thread on first use, keeping it in
 * AnalyticsBridge._thread. The thread blocks on take() and passes each list to send. send builds a
 * GET URL, runs it synchronously and calls AnalyticsBridge.updateLastHit only when a result came
 * back.
 */
package com.andreabaccega.analyticsbridge;

import com.andreabaccega.weblib.requests.SimpleGetRequest;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.message.BasicNameValuePair;

/**
 * Mette in coda gli hit e li manda in ordine al collector di urchin da un solo thread,
 * AnalyticsBridge._thread
 */
public class RequestManager {
	private static final String COLLECTOR_URL = "http://www.google-analytics.com/__utm.gif";
	/**
	 * Unbounded and shared by every caller. Hits leave in the order they were added, because one
	 * thread drains it.
	 */
	private static final LinkedBlockingQueue<ArrayList<BasicNameValuePair>> queue = new LinkedBlockingQueue<ArrayList<BasicNameValuePair>>();

	/**
	 * synchronized so that two first callers cannot both see _thread as null and start two
	 * senders.
	 */
	public static synchronized void enqueueRequest(ArrayList<BasicNameValuePair> params) {
		queue.add(params);
		if (AnalyticsBridge._thread == null) {
			AnalyticsBridge._thread = new Thread(new Runnable() {
				public void run() {
					try {
						while (true)
							send(queue.take());
					} catch (InterruptedException e) {
						// fine del thread
					}
				}
			}, "AnalyticsBridge");
			// A daemon thread does not keep the JVM alive when only this loop is left.
			AnalyticsBridge._thread.setDaemon(true);
			AnalyticsBridge._thread.start();
		}
	}

	private static void send(ArrayList<BasicNameValuePair> params) {
		// i valori arrivano gia' codificati da AnalyticsBridge
		StringBuilder url = new StringBuilder(COLLECTOR_URL);
		// The first pair gets '?' and the rest '&', so [(a,1),(b,2)] gives COLLECTOR_URL +
		// "?a=1&b=2". Values are appended as they are.
		for (int i = 0; i < params.size(); i++)
			url.append(i == 0 ? '?' : '&').append(params.get(i).getName()).append('=').append(params.get(i).getValue());
		SimpleGetRequest request = new SimpleGetRequest();
		// Synchronous, so each hit finishes before the next is taken, and the result can be
		// checked on the next lines.
		request.setAsynchronous(false);
		request.setUrl(url.toString());
		request.doRequest();
		// A null result means the request failed, so the last-hit time moves only after a
		// successful hit.
		if (request.getLatestResult() != null)
			AnalyticsBridge.updateLastHit();
	}
}
