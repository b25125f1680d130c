package com.renvinor.promotion.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver bundled with {@link AdBannerView} to trigger the BannerFetchTask with a delay using
 * AlarmManager.
 * 
 * 
 */

public final class AdBannerReceiver extends BroadcastReceiver {
	private final AdBannerView banner;

	AdBannerReceiver(AdBannerView banner) {
		this.banner = banner;
	}

	@Override
	public final void onReceive(Context paramContext, Intent paramIntent) {
		// Each alarm starts a new task, and that task schedules the next alarm, which keeps the
		// rotation going.
		new BannerFetchTask(banner).execute();
	}
}
