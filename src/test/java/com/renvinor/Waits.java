package com.renvinor;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server and waits for the app's background work.
 */
public final class Waits {

	public static void serve() throws Exception {
		StandInServer.root = new java.io.File("stubs");
		StandInServer.start();
	}

	/**
	 * Runs the main looper until done holds; fails after ten seconds.
	 */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits until the AsyncTasks started so far have ended: they run one at a time, in order.
	 */
	public static void afterBackgroundTasks() throws InterruptedException {
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		until(() -> done[0]);
	}
}
