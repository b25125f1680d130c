/*
 * Runs one banner fetch off the UI thread, then updates the view on the UI thread. It reads the
 * AdBannerView's context, counter and alarm objects and writes its package name, refresh seconds,
 * counter and bitmap. Each way through fetchBanner sets one alarm on the view's PendingIntent:
 * twenty seconds when offline or after an exception, one second when the advertised app is
 * installed, and the server's timer otherwise. The receiver then keeps the cycle going.
 */
package com.renvinor.promotion.lib;

import android.app.AlarmManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.renvinor.promotion.lib.util.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Fetches a banner for an {@link AdBannerView} and schedules the next refresh
 * 
 */

public final class BannerFetchTask extends AsyncTask {
	private final AdBannerView bannerView;

	/**
	 * Set on the worker thread and read in onPostExecute; it stays false when offline or after a
	 * failure, so the current bitmap is shown again.
	 */
	private boolean appInstalled;

	@Override
	protected final Object doInBackground(Object... args) {
		return fetchBanner();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// For an installed app the current image is kept; the next fetch comes one second later.
		if (!appInstalled) {
			bannerView.imageView.setImageBitmap(bannerView.bannerBitmap);
			bannerView.imageView.invalidate();
		}
	}

	public BannerFetchTask(AdBannerView bannerView) {
		this.bannerView = bannerView;
	}

	private Boolean fetchBanner() {
		if (!AdUtils.isOnline(bannerView.context)) {
			// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device when the alarm is due.
			bannerView.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime()
							+ AdBannerView.TWENTY_SECONDS,
					bannerView.alarmIntent);
		} else {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						BannerResponse.JSON_URL);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				Log.d("check", "" + bannerView.bannerCounter);
				pairs.add(new BasicNameValuePair(
						BannerResponse.idKey, String.valueOf(bannerView.bannerCounter)));
				httppost.setEntity(new UrlEncodedFormEntity(pairs,
						HTTP.UTF_8));
				HttpResponse response = client.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				String result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				BannerResponse jsonResp = (BannerResponse) GsonHelper.parseJson(result,
						BannerResponse.class);
				bannerView.packageName = jsonResp.getPackageName();
				// A non-numeric timer or index throws, and the catch tries again in twenty seconds.
				bannerView.refreshSeconds = Integer.parseInt(jsonResp.getTimer());
				bannerView.bannerCounter = Integer.parseInt(jsonResp.getIndex());
				bannerView.prefsEditor.putInt(
						BannerResponse.promoBannerCounter,
						bannerView.bannerCounter);
				bannerView.prefsEditor.commit();
				// The counter is already saved, so the one-second retry sends the new index.
				appInstalled = AdUtils.isInstalled(bannerView.context, bannerView.packageName);
				if (appInstalled) {
					bannerView.alarmManager.set(
							AlarmManager.ELAPSED_REALTIME_WAKEUP,
							SystemClock.elapsedRealtime()
									+ AdBannerView.ONE_SECOND,
							bannerView.alarmIntent);
				} else {
					// A timer of "45" schedules the next fetch 45 × 1000 ms after now.
					bannerView.bannerBitmap = AdUtils.decodeBitmap(jsonResp.getUrl());
					bannerView.alarmManager.set(
							AlarmManager.ELAPSED_REALTIME_WAKEUP,
							SystemClock.elapsedRealtime() + bannerView.refreshSeconds
									* AdBannerView.ONE_SECOND, bannerView.alarmIntent);
				}
			} catch (Exception e) {
				// A failed fetch tries again in twenty seconds, as offline does.
				bannerView.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime()
								+ AdBannerView.TWENTY_SECONDS,
						bannerView.alarmIntent);
			}
		}
		// onPostExecute ignores this result and reads appInstalled instead.
		return true;
	}
}
