package com.renvinor.promotion.lib.backpress;

import android.app.Activity;

import com.renvinor.promotion.lib.AdInterstitialLauncher;

/**
 * Shows the house interstitial when the user leaves an activity; the interstitial is fetched
 * ahead, when the handler is made.
 */
public final class BackPressHandler {
	private Activity activity;

	public BackPressHandler(Activity activity) {
		this.activity = activity;
		AdInterstitialLauncher.fetchInterstitial(activity);
	}

	/**
	 * "finish_state" shows the interstitial and finishes the activity; other states do nothing.
	 */
	public void handleBackPress(String state) {
		if ("finish_state".equals(state)) {
			AdInterstitialLauncher.showInterstitial(activity);
			activity.finish();
		}
	}

	public void destroy() {
		activity = null;
	}
}
