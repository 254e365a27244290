/*
 * Covers Uploader.upload against StandInServer. Sizes 100 and 400 are posted as multipart parts
 * and return true, while 150 returns false and is never sent. A second test starts the activity
 * declared as glowfoto.Test while the shared HTTP client is locked, to show it opens without
 * waiting and uploads afterwards.
 */
package com.andreabaccega.glowfoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.andreabaccega.Await;
import com.andreabaccega.weblib.requests.SimpleGetRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {

	@Before
	public void startStandIn() throws Exception {
		StandInServer.start();
		StandInServer.uploads.clear();
	}

	@Test
	public void uploadPostsTheThumbnailSize() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(Uploader.upload("foto.jpg", 100, app));
		assertTrue(Uploader.upload("foto.jpg", 400, app));
		// Rejected before any request, as the count of two uploads shows.
		assertFalse(Uploader.upload("foto.jpg", 150, app));
		assertEquals(2, StandInServer.uploads.size());
		assertEquals("100", StandInServer.uploads.get(0).get("thumbsize"));
		// The multipart "type" part is always "file" in these uploads.
		assertEquals("file", StandInServer.uploads.get(0).get("type"));
		assertEquals("400", StandInServer.uploads.get(1).get("thumbsize"));
	}

	@Test
	public void testActivityUploadsOnStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName declared = new ComponentName(app, "com.andreabaccega.glowfoto.Test");
		// The class behind the declared name is read from the manifest entry, so the test follows
		// whatever the manifest names.
		String name = app.getPackageManager().getActivityInfo(declared, 0).name;
		Class<? extends Activity> activity = Class.forName(name).asSubclass(Activity.class);
		// requests sharing the client wait for its lock; the activity must open without waiting
		synchronized (new SimpleGetRequest().getHttpClient()) {
			// Runs while this thread holds the lock of the client that a new SimpleGetRequest
			// returns.
			Robolectric.buildActivity(activity, new Intent().setComponent(declared)).setup();
			// Nothing has been uploaded while the lock is held, so the upload runs off the main
			// thread and waits for the lock.
			assertTrue(StandInServer.uploads.isEmpty());
		}
		// Once the lock is released, the waiting upload goes through.
		Await.until(() -> !StandInServer.uploads.isEmpty());
		assertEquals("100", StandInServer.uploads.get(0).get("thumbsize"));
	}
}
