package com.renvinor.promotion.lib;

import android.content.Context;
import android.content.Intent;

public final class AdInterstitialLauncher {
	private static void startInterstitialService(Context context,
			boolean autoLaunch) {
		// An explicit intent, so only AdInterstitialService receives it.
		Intent startServiceIntent = new Intent(context,
				AdInterstitialService.class);
		if (autoLaunch) {
			startServiceIntent.setAction(AdInterstitialService.AUTO_LAUNCH);
		}
		context.startService(startServiceIntent);
	}

	/**
	 * Pass a reference to context and let {@link AdInterstitialService} run in background checking
	 * for net connectivity and downloading interstitial image as soon as possible.
	 */
	public static void fetchInterstitial(Context context) {
		startInterstitialService(context, false);
	}

	/**
	 * Pass a reference to context and this method will show either a downloaded interstitial or try
	 * to download an interstitial in background using {@link AdInterstitialService} and display it
	 * as soon as it is downloaded.
	 */
	public static void showInterstitial(Context context) {
		// Both values must be set; the activity would close at once otherwise.
		if (AdInterstitialService.imagePath != null
				&& AdInterstitialService.adPackageName != null) {
			Intent interstitialActivity = new Intent(context,
					AdInterstitialActivity.class);
			// Needed because the context may not be an Activity, for example the service itself.
			interstitialActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(interstitialActivity);
		} else {
			// Nothing ready yet, so download and show once the download is done.
			startInterstitialService(context, true);
		}
	}

}
