package com.renvinor.promotion.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

/**
 * @see AdInterstitialLauncher#showInterstitial
 * 
 *      Interstitial activity to display an interstitial image. This activity/image is shown
 *      when it has been downloaded by {@link AdInterstitialService} after checking for Internet
 *      connectivity. It has a close button, and clicking the image opens the market page.
 * 
 * 
 */
public class AdInterstitialActivity extends Activity implements OnClickListener {
	private AdInterstitialView interstitialView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are cleared in onDestroy, so a relaunch without a new download has nothing
		// to show.
		if (AdInterstitialService.imagePath == null
				|| AdInterstitialService.adPackageName == null) {
			// finish() does not return, so the rest of onCreate still runs.
			finish();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		interstitialView = new AdInterstitialView(this);
		try {
			interstitialView.setOnClickListener(this);
			// A load failure leaves the view showing only the close button.
			interstitialView
					.setInterstitialImage(AdInterstitialService.imagePath);
		} catch (Exception e) {
		}
		setContentView(interstitialView);
	}

	@Override
	public void onClick(View v) {
		if (AdInterstitialService.adPackageName == null) {
			finish();
			return;
		}
		// Close and image share this listener, so the view must tell them apart.
		if (interstitialView.isCloseButton(v)) {
			finish();
			return;
		}
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri
					.parse("market://details?id="
							+ AdInterstitialService.adPackageName));
			startActivity(marketIntent);
			// Finish only once the market activity has started; on failure the interstitial stays
			// open.
			finish();
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing here makes each downloaded interstitial show at most once.
		AdInterstitialService.imagePath = null;
		AdInterstitialService.adPackageName = null;
	}

}
