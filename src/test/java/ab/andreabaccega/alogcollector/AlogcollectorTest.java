/*
 * Checks two things about Initialize.init. First, the uncaught-exception handler it installs
 * passes each throwable on to the handler that was there before, and it also sends a JSON crash
 * report that StandInServer decodes and records. Second, WLog calls are kept as lines and sent to
 * the developer once through an ACTION_SEND intent.
 */
package ab.andreabaccega.alogcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.andreabaccega.Await;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlogcollectorTest {
	/**
	 * The default handler is JVM-wide and init replaces it, so it is saved here and put back after
	 * each test.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void init() throws Exception {
		StandInServer.start();
		// Reset before every test, so no test sees this static flag as an earlier test left it.
		Initialize.isInitialized = false;
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void uncaughtExceptionReachesTheCollector() throws Exception {
		final List<Throwable> previous = new ArrayList<Throwable>();
		// Installed before init, so the assertSame below proves init keeps this handler and calls
		// it.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previous.add(ex));
		Initialize.init(app, "developer@example.com", "k3yF0rT3sts");
		// crashReports is static and shared across tests, so this test's first report is the one
		// at index reports.
		int reports = StandInServer.crashReports.size();

		// The cause is given so that the report's CausedBy array has an entry.
		IllegalStateException crash = new IllegalStateException("boom", new ArithmeticException("/ by zero"));
		// what the runtime does with an exception that nothing on the main thread catches
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		assertSame(crash, previous.get(0));
		// The report is sent in the background. Await polls and runs the main looper until it
		// arrives.
		Await.until(() -> StandInServer.crashReports.size() > reports);
		JSONObject report = new JSONObject(StandInServer.crashReports.get(reports));
		assertEquals("com.andreabaccega.postetracking", report.getString("Package"));
		assertEquals("1.0", report.getString("VersionName"));
		JSONObject exception = report.getJSONObject("Exception");
		assertEquals("java.lang.IllegalStateException", exception.getString("Name"));
		assertEquals("boom", exception.getString("Message"));
		// The top frame names this class because the exception was created in this method.
		assertEquals(getClass().getName(), exception.getJSONArray("Stack").getJSONObject(0).getString("ClassName"));
		assertTrue(exception.getJSONArray("CausedBy").length() > 0);

		// a thread without a looper goes the same way
		Thread worker = new Thread(() -> { throw new IllegalStateException("worker"); });
		worker.start();
		// join makes sure the JVM has already called the default handler for the worker before
		// previous.get(1) is read.
		worker.join();
		assertEquals("worker", previous.get(1).getMessage());
		// The worker's report is the second one after the starting count.
		Await.until(() -> StandInServer.crashReports.size() > reports + 1);
		assertEquals("worker", new JSONObject(StandInServer.crashReports.get(reports + 1)).getJSONObject("Exception").getString("Message"));
	}

	@Test
	public void logIsMailedToTheDeveloper() {
		Initialize.init(app, "developer@example.com", "k3yF0rT3sts");
		// One log line per call, in call order, including the verbose level.
		WLog.d("tag", "debug");
		WLog.i("tag", "info");
		WLog.w("tag", "warn");
		WLog.e("tag", "error", new Exception());
		WLog.v("tag", "verbose");
		WLog.sendLogToDeveloper();

		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("developer@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String[] lines = mail.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		String[] levels = {"DEBUG", "INFO", "WARN", "ERROR", "VERBOSE"};
		// Exactly five lines, so the Exception passed to WLog.e adds no lines of its own.
		assertEquals(levels.length, lines.length);
		// Each line holds the day name, day, month, year and time, then a field up to the first
		// semicolon, then level;tag;message. Each message is the level name in lower case.
		for (int i = 0; i < levels.length; i++)
			assertTrue(lines[i], lines[i].matches("\\w{3}, \\d{2} \\w{3} \\d{4} [\\d:]{8} [^;]+;" + levels[i] + ";tag;" + levels[i].toLowerCase()));

		// After one send, a second send starts no activity.
		WLog.sendLogToDeveloper();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
