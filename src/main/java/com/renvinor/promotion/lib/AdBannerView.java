/*
 * Shows one clickable banner image centred in the layout and keeps it refreshed. Attaching
 * registers a receiver for a broadcast action and starts a BannerFetchTask, which fills in the
 * package name, bitmap, refresh interval and counter fields, then sets an alarm that sends the
 * same broadcast so the receiver starts the next fetch. Detaching cancels that alarm and
 * unregisters the receiver. The counter is loaded from shared preferences here and written back by
 * the task through the shared editor.
 */
package com.renvinor.promotion.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

/**
 * 
 *         An advertisement {@link View} to display advertisement defined by you. Web fetching and
 *         banner rotation are handled transparently inside this class.
 * 
 */
public class AdBannerView extends RelativeLayout implements OnClickListener {
	static final long ONE_SECOND = 1000L;
	/**
	 * 20,000 ms, the delay BannerFetchTask uses before retrying when offline or after a failed
	 * fetch.
	 */
	static final long TWENTY_SECONDS = 1000L * 20L;
	Context context;
	ImageView imageView;
	PendingIntent alarmIntent;
	AlarmManager alarmManager;
	private SharedPreferences prefs;

	SharedPreferences.Editor prefsEditor;
	/**
	 * Index sent with each fetch; starts at the stored value (0 if none) and is replaced by the
	 * index the server returns.
	 */
	int bannerCounter;
	String packageName;
	Bitmap bannerBitmap;
	/**
	 * Seconds until the next fetch, parsed from the server's timer, so "30" puts the next alarm 30
	 * × 1000 ms away.
	 */
	int refreshSeconds;
	/**
	 * Bound to this instance so each broadcast starts a fetch for this view.
	 */
	private BroadcastReceiver receiver = new AdBannerReceiver(this);

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setGravity(Gravity.CENTER);
		imageView = new ImageView(this.context);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setOnClickListener(this);
		addView(imageView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The action must match the IntentFilter registered in onAttachedToWindow, or the alarm
		// would reach no receiver.
		alarmIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(
				"com.example.wakeywakey"), 0);

		alarmManager = (AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);

		prefs = context.getSharedPreferences(BannerResponse.promotionDB,
				Context.MODE_PRIVATE);

		bannerCounter = prefs.getInt(BannerResponse.promoBannerCounter, 0);

		// Kept open so BannerFetchTask can commit the new counter after each fetch.
		prefsEditor = prefs.edit();
	}

	@Override
	public void onClick(View v) {
		// With no drawable, no banner is on screen yet, so a click has nothing to open.
		if (imageView.getDrawable() == null) {
			return;
		}
		// If no activity handles the market URI, the exception is swallowed and the click does
		// nothing.
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri
					.parse("market://details?id=" + packageName));
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Listens and fetches from each attach, as the detach below stops both.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.context.registerReceiver(receiver, new IntentFilter(
				"com.example.wakeywakey"));
		// The first fetch runs right away; later fetches come from the alarm.
		new BannerFetchTask(this).execute();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelled before unregistering, so no later broadcast is scheduled for a view that is no
		// longer shown.
		alarmManager.cancel(alarmIntent);
		context.unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}

}
