/*
 * Waits on a condition by checking it every 10 ms. Between checks it runs Robolectric's main
 * looper on the test thread, so results posted by background threads get handled. It fails after
 * 10 seconds.
 */
package com.andreabaccega;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until an answer from the stand-in server has been handled. */
public class Await {
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			// The sleep gives background threads time to run between checks.
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}
}
