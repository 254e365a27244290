/*
 * Each test starts the way a fresh app launch does, by clearing AnalyticsBridge._ctx. It then
 * drives the tracking calls and reads both the hits that StandInServer records as decoded query
 * maps and the counters kept in the "analyticsBridge" preferences.
 */
package com.andreabaccega.analyticsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.andreabaccega.Await;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file whose keys (last_analytics_hit, number_of_visits and the visit
	 * timestamps) the bridge reads and writes.
	 */
	private final SharedPreferences stored = app.getSharedPreferences("analyticsBridge", Context.MODE_PRIVATE);

	@Before
	public void newSession() throws Exception {
		StandInServer.start();
		// The list is static, so it is cleared to make hit(0) this test's first hit.
		StandInServer.analyticsHits.clear();
		// each test is a new start of the app, where the bridge has no context yet
		Field ctx = AnalyticsBridge.class.getDeclaredField("_ctx");
		ctx.setAccessible(true);
		// _ctx is static, so the field is set with a null receiver.
		ctx.set(null, null);
	}

	@After
	public void hitsDone() throws Exception {
		// the sending thread has recorded its last hit and waits for the next, so no hit of this
		// test reaches the next one's session
		Await.until(() -> AnalyticsBridge._thread == null || AnalyticsBridge._thread.getState() == Thread.State.WAITING);
	}

	private static Map<String, String> hit(int index) throws Exception {
		// Waits until at least index + 1 hits have arrived. Hits come in queue order because a
		// single thread sends them.
		Await.until(() -> StandInServer.analyticsHits.size() > index);
		return StandInServer.analyticsHits.get(index);
	}

	@Test
	public void pageviewsAndEventsReachTheCollector() throws Exception {
		AnalyticsBridge.getInstance(app, "UA-123-1", "postetracking.example");
		// Set to 0 so the final wait can see updateLastHit raise it after a successful hit.
		stored.edit().putInt("last_analytics_hit", 0).commit();
		AnalyticsBridge._trackPageview("Home Page");
		AnalyticsBridge._trackEvent("Cat", "Act");

		Map<String, String> page = hit(0);
		// The path made from the title by Utils.generateUrlFromTitle.
		assertEquals("/home-page", page.get("utmp"));
		assertEquals("Home Page", page.get("utmdt"));
		assertEquals("UA-123-1", page.get("utmac"));
		assertTrue(page.get("utmcc"), page.get("utmcc").startsWith("__utma=190343850."));
		Map<String, String> event = hit(1);
		// An event goes in utme as 5(category*action).
		assertEquals("5(Cat*Act)", event.get("utme"));
		// The pageview and the event carry the same __utma prefix.
		assertTrue(event.get("utmcc").startsWith("__utma=190343850."));
		Await.until(() -> stored.getInt("last_analytics_hit", 0) > 0);
	}

	@Test
	public void firstInstallationIsSentOnce() throws Exception {
		AnalyticsBridge.getInstance(app, "UA-123-1", "postetracking.example");
		AnalyticsBridge._trackFirstInstallation();
		// The second call sends nothing, so the pageview is hit 1.
		AnalyticsBridge._trackFirstInstallation();
		AnalyticsBridge._trackPageview("Home Page");
		assertEquals("5(Installation*First)", hit(0).get("utme"));
		assertEquals("/home-page", hit(1).get("utmp"));
	}

	@Test
	public void halfAnHourWithoutHitsIsANewVisit() throws Exception {
		// Seconds, the unit the stored timestamps are in.
		int now = (int) (System.currentTimeMillis() / 1000);
		// Four visits so far, the current one started an hour ago and the last hit was 31 minutes
		// ago. That is past the half-hour limit, so getInstance counts visit 5 and moves the old
		// start time to timestamp_last_visit.
		stored.edit().putInt("number_of_visits", 4).putInt("timestamp_current_visit", now - 3600)
				.putInt("last_analytics_hit", now - 31 * 60).commit();
		AnalyticsBridge.getInstance(app, "UA-123-1", "postetracking.example");
		assertEquals(5, stored.getInt("number_of_visits", 0));
		assertEquals(now - 3600, stored.getInt("timestamp_last_visit", 0));
	}
}
