/*
 * Robolectric tests of the launcher screen. launch() finds the launcher activity through the
 * package manager and drives it to resumed; clicked() taps a view and returns the intent it
 * started, or null. The tests cover the start, gallery, market and share buttons, the market
 * buttons with no app to handle them, and both buttons of the exit dialog.
 */
package com.renvinor.funny.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvinor.Waits;
import com.renvinor.promotion.lib.AdInterstitialActivity;
import com.renvinor.promotion.lib.AdInterstitialService;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

	/**
	 * The app as the host starts it: the manifest's launcher.
	 */
	static AppLauncher launch() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.renvinor.funny.photo.frame");
		ResolveInfo launcher = pm.queryIntentActivities(main, 0).get(0);
		// Fails here first if the manifest's launcher changes.
		assertEquals(AppLauncher.class.getName(), launcher.activityInfo.name);
		// setup() runs create, start, post-create and resume, so views and the back-press handler
		// exist.
		return Robolectric.buildActivity(AppLauncher.class, main).setup().get();
	}

	static Intent clicked(AppLauncher activity, int id) {
		activity.findViewById(id).performClick();
		// Pops the oldest recorded start; null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startOpensTheTabs() {
		Intent next = clicked(launch(), R.id.home_btn_start);
		assertEquals(MainViewActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void buttonsOpenTheGalleryTheMarketAndShare() {
		AppLauncher activity = launch();
		assertEquals(OpenSaveGallery.class.getName(),
				clicked(activity, R.id.home_btn_gallery).getComponent().getClassName());
		assertEquals("market://search?q=pub:Sample+Publisher",
				clicked(activity, R.id.home_btn_more_app).getDataString());
		assertEquals("market://details?id=com.renvinor.funny.photo.frame",
				clicked(activity, R.id.home_btn_rate_us).getDataString());
		// The share intent arrives wrapped in a chooser, with the real send intent under
		// EXTRA_INTENT.
		Intent chooser = clicked(activity, R.id.home_btn_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("market://details?id=com.renvinor.funny.photo.frame",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void marketButtonsWithNoMarketAppDoNothing() {
		AppLauncher activity = launch();
		// With checks on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, so the test passes only if the launcher survives those taps
		// and starts nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertNull(clicked(activity, R.id.home_btn_rate_us));
		assertNull(clicked(activity, R.id.home_btn_more_app));
		// Back opens the exit dialog; its negative button asks for the market search, which also
		// resolves to nothing here.
		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the click handlers the dialog posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void exitDialogYesOpensTheMarketSearch() {
		AppLauncher activity = launch();
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Thank for Using!", shadowOf(dialog).getTitle().toString());
		// The negative button opens the publisher search in the market.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=pub:Sample+Publisher",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitDialogNoShowsTheInterstitialFetchedAheadAndFinishes() throws Exception {
		// Starts the local server that answers the interstitial fetch from the stubs folder.
		Waits.serve();
		// imagePath is static and outlives a test, so it is cleared before this fetch.
		AdInterstitialService.imagePath = null;
		AppLauncher activity = launch();
		// Making the launcher starts AdInterstitialService; Robolectric records the start but
		// doesn't run it, so the next step runs it by hand.
		Intent fetch = shadowOf(activity).getNextStartedService();
		assertEquals(AdInterstitialService.class.getName(), fetch.getComponent().getClassName());
		Robolectric.buildService(AdInterstitialService.class, fetch).create().startCommand(0, 1);
		// adPackageName is set once the fetch finishes, so the interstitial is ready before back
		// is pressed.
		Waits.until(() -> AdInterstitialService.adPackageName != null);

		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button shows the interstitial fetched ahead and then finishes the launcher.
		Intent show = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdInterstitialActivity.class.getName(), show.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
