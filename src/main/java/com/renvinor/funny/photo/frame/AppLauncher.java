/*
 * Serves as the home screen: five buttons all route to onClick, which starts another screen of
 * this app, opens the store app on this app's page or on a publisher search, or offers a
 * plain-text share of the store link. The AdHelper follows the activity lifecycle through pause,
 * resume and destroy. The back press is intercepted by a confirmation dialog that hands the exit
 * to BackPressHandler.
 */
package com.renvinor.funny.photo.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.ads.helper.AdBanner;
import com.ads.helper.AdHelper;
import com.renvinor.promotion.lib.backpress.BackPressHandler;

public class AppLauncher extends Activity implements OnClickListener{
	private Button startButton, galleryButton, shareButton, moreAppButton, rateUsButton;
	/**
	 * Both helpers are created in onCreate and released in onDestroy, so every later lifecycle
	 * callback can rely on them being set.
	 */
	BackPressHandler backPressHandler;
	AdHelper lifecycleHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_laucher);
		
		galleryButton = (Button) findViewById(R.id.home_btn_gallery);
		shareButton = (Button) findViewById(R.id.home_btn_share);
		moreAppButton = (Button) findViewById(R.id.home_btn_more_app);
		rateUsButton = (Button) findViewById(R.id.home_btn_rate_us);
		startButton = (Button) findViewById(R.id.home_btn_start);
		
		galleryButton.setOnClickListener(this);
		moreAppButton.setOnClickListener(this);
		rateUsButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        
        backPressHandler = new BackPressHandler(this);
    	lifecycleHelper = new AdHelper(this);

        // Constructed only for its side effects
        new AdBanner(this);
    	
	}
	
	@Override
	public void onClick(View v) {
		// Each case matches one of the ids wired in onCreate; an unknown id falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.home_btn_start:
			startActivity(new Intent(this, MainViewActivity.class));
			break;
		case R.id.home_btn_gallery:
			startActivity(new Intent(this, OpenSaveGallery.class));
			break;
		case R.id.home_btn_more_app:
			// With no app that handles market: links, the ActivityNotFoundException is swallowed
			// and the tap does nothing.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:Sample+Publisher")));
			} catch (ActivityNotFoundException e) {
			}
			break;
		case R.id.home_btn_rate_us:
			// The id comes from the running app's package name, so the link points at this app's
			// own store page.
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
			    startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
			}
			break;
		case R.id.home_btn_share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + getPackageName());
			// The chooser lets the user pick the target app on each share rather than a stored
			// default.
			startActivity(Intent.createChooser(share, "Share via"));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		lifecycleHelper.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleHelper.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifecycleHelper.destroy();
		backPressHandler.destroy();
	}
	
	@Override
	public void onBackPressed() {
		// The dialog is not cancelable, so it closes only through a button. The positive slot
		// carries the label No and ends through the handler. The negative slot, Yes, opens the
		// store search and leaves this screen open.
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setTitle("Thank for Using!");
		builder.setMessage("Would you like to try more app ?").setCancelable(false)
				.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
					
							public final void onClick(DialogInterface dialog, int which) {
								backPressHandler.handleBackPress("finish_state");
							}
						}).setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:Sample+Publisher")));
								} catch (ActivityNotFoundException e) {
								}
							}});
				AlertDialog alert = builder.create();
				alert.show();	
	}
}
