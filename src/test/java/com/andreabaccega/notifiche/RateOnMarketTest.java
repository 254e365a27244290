/*
 * notifyStatus posts nothing on its first two calls. On the third it posts notification id 2 with
 * the given title and text, and its content intent opens the market search page for the package.
 * After cancelAll, a fourth call posts nothing.
 */
package com.andreabaccega.notifiche;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RateOnMarketTest {

	@Test
	public void thirdCallPostsTheMarketNotification() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		for (int call = 1; call <= 2; call++) {
			RateOnMarket.notifyStatus(app, android.R.drawable.star_on, "com.andreabaccega.postetracking", "Vota", "Vota sul market");
			// Checked after each of the first two calls.
			assertEquals(0, notifications.size());
		}
		RateOnMarket.notifyStatus(app, android.R.drawable.star_on, "com.andreabaccega.postetracking", "Vota", "Vota sul market");
		// The notification is posted under id 2.
		Notification notification = notifications.getNotification(2);
		assertEquals("Vota", shadowOf(notification).getContentTitle().toString());
		assertEquals("Vota sul market", shadowOf(notification).getContentText().toString());
		Intent market = shadowOf(notification.contentIntent).getSavedIntent();
		// The market search address is built from the package name passed in.
		assertEquals("http://market.android.com/search?q=pname:com.andreabaccega.postetracking", market.getDataString());

		// Clears the third call's notification, so the count below reflects only the fourth call.
		manager.cancelAll();
		RateOnMarket.notifyStatus(app, android.R.drawable.star_on, "com.andreabaccega.postetracking", "Vota", "Vota sul market");
		assertEquals(0, notifications.size());
	}
}
