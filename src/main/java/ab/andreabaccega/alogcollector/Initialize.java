/*
 * Keeps the app context, recipient email, key and package info in static fields that the crash
 * handler and the log mailer read directly, and installs the crash handler once. init must run
 * before any crash report or log mail.
 */
package ab.andreabaccega.alogcollector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Initialize {

	protected static Context ctx = null;
	protected static String email;
	protected static String apiKey;
	protected static boolean isInitialized = false;
	protected static PackageInfo pInfo;

	public static void init(Context ctx, String email, String apiKey) {
		// Only the first call has any effect; later calls with other arguments change nothing.
		if(!isInitialized){
			isInitialized = true;
			Initialize.ctx = ctx;
			Initialize.email = email;
			Initialize.apiKey = apiKey;
			try {
				pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}
			// The new handler wraps whichever handler was installed before, so it can pass each
			// crash on after reporting it.
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(Thread
							.getDefaultUncaughtExceptionHandler()));
		}
	}



}
