package com.renvinor.promotion.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.renvinor.Waits;
import com.renvinor.promotion.lib.icon.AdIconView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	/**
	 * Gives a test an empty folder to serve from, removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Activity activity;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		Waits.serve();
		// These statics outlive a test; clearing them keeps an earlier test's interstitial from
		// passing a later assert.
		AdInterstitialService.imagePath = null;
		AdInterstitialService.adPackageName = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void restoreServer() {
		// Points the server back at stubs after any test that served from the temporary folder.
		StandInServer.root = new File("stubs");
	}

	/**
	 * The delay of the next alarm, once the fetch has set one.
	 */
	long nextAlarmDelay() throws Exception {
		Waits.until(() -> alarms.peekNextScheduledAlarm() != null);
		// Trigger time minus the elapsed-realtime clock gives the delay; tests compare it within
		// 100 ms, e.g. 30000 for the server's 30-second timer.
		return alarms.peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
	}

	void fireNextAlarm() throws Exception {
		// Removes the alarm from the shadow's queue and sends its PendingIntent, as the alarm
		// going off would.
		alarms.getNextScheduledAlarm().operation.send();
	}

	int savedBannerIndex() {
		// -1 means no index has been saved.
		return activity.getSharedPreferences(BannerResponse.promotionDB, 0).getInt(BannerResponse.promoBannerCounter, -1);
	}

	void installed(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with the shadow package manager so the library sees the app as
		// installed.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void bannerShowsTheAdSavesTheIndexAndFetchesTheNextOnItsAlarm() throws Exception {
		final AdBannerView banner = new AdBannerView(activity, null);
		activity.setContentView(banner);
		// The first fetch sends id 0 and gets alpha with next index 1 and the 30-second timer.
		assertEquals(30000, nextAlarmDelay(), 100);
		Waits.until(() -> banner.imageView.getDrawable() != null);
		assertEquals("com.example.alpha", banner.packageName);
		assertEquals(1, savedBannerIndex());

		banner.imageView.performClick();
		assertEquals("market://details?id=com.example.alpha",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// The alarm's fetch sends id 1 and gets beta with next index (1 + 1) mod 2 = 0.
		fireNextAlarm();
		Waits.until(() -> "com.example.beta".equals(banner.packageName) && alarms.peekNextScheduledAlarm() != null);
		assertEquals(0, savedBannerIndex());
	}

	@Test
	public void bannerSkipsAnInstalledAppAndMovesOnAfterASecond() throws Exception {
		installed("com.example.alpha");
		AdBannerView banner = new AdBannerView(activity, null);
		activity.setContentView(banner);
		// With alpha installed no image is shown, yet the index still moves to 1 and the next
		// fetch comes in a second.
		assertEquals(1000, nextAlarmDelay(), 100);
		assertNull(banner.imageView.getDrawable());
		assertEquals(1, savedBannerIndex());
	}

	@Test
	public void bannerOfflineTriesAgainInTwentySeconds() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.setContentView(new AdBannerView(activity, null));
		// Offline, no index is saved and the retry is 20 seconds away.
		assertEquals(20000, nextAlarmDelay(), 100);
		assertEquals(-1, savedBannerIndex());
	}

	@Test
	public void bannerAndIconKeepTheirIndexAndTryAgainInTwentySecondsWhenTheResponseDoesNotParse() throws Exception {
		// a server with no ads answers a plain-text 404
		StandInServer.root = folder.getRoot();
		AdBannerView banner = new AdBannerView(activity, null);
		activity.setContentView(banner);
		assertEquals(20000, nextAlarmDelay(), 100);
		// The plain-text 404 leaves the banner's counter at 0 and nothing saved.
		assertEquals(0, banner.bannerCounter);
		assertEquals(-1, savedBannerIndex());

		// Taking the banner's alarm off the queue lets the next peek find the one the icon sets.
		alarms.getNextScheduledAlarm();
		activity.setContentView(new AdIconView(activity, null));
		assertEquals(20000, nextAlarmDelay(), 100);
		// The icon keeps its index in its own preference file and key, with -1 again meaning
		// nothing saved.
		assertEquals(-1, activity.getSharedPreferences("myiconAds", 0).getInt("myiconCounter", -1));
	}

	@Test
	public void iconShowsTheAdSkipsInstalledAppsAndFetchesTheNextOnItsAlarm() throws Exception {
		installed("com.example.beta");
		final AdIconView icon = new AdIconView(activity, null);
		activity.setContentView(icon);
		// Id 0 gives alpha, which isn't installed, so it is shown with the 30-second timer.
		assertEquals(30000, nextAlarmDelay(), 100);
		// The icon's image is its first child.
		Waits.until(() -> ((ImageView) icon.getChildAt(0)).getDrawable() != null);
		icon.getChildAt(0).performClick();
		assertEquals("market://details?id=com.example.alpha",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(1, activity.getSharedPreferences("myiconAds", 0).getInt("myiconCounter", -1));

		fireNextAlarm();
		// beta is installed: skipped, with the index moved on and the next try in a second
		Waits.until(() -> activity.getSharedPreferences("myiconAds", 0).getInt("myiconCounter", -1) == 0);
		assertEquals(1000, nextAlarmDelay(), 100);

		// detached it stops; attached again it fetches again; it can be detached again
		ViewGroup content = (ViewGroup) icon.getParent();
		content.removeView(icon);
		// Detaching leaves no alarm pending.
		assertNull(alarms.peekNextScheduledAlarm());
		content.addView(icon);
		// Reattaching schedules a fetch again; nextAlarmDelay waits for its alarm.
		nextAlarmDelay();
		content.removeView(icon);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void interstitialIsDownloadedThenShownWithCloseAndMarket() throws Exception {
		AdInterstitialLauncher.showInterstitial(activity);
		// showInterstitial starts the service with the AUTO_LAUNCH action.
		Intent start = shadowOf(activity).getNextStartedService();
		assertEquals(AdInterstitialService.AUTO_LAUNCH, start.getAction());

		AdInterstitialService service = Robolectric.buildService(AdInterstitialService.class, start).create().get();
		// Calling onHandleIntent directly runs the fetch and image download on the test thread, so
		// the asserts after it need no wait.
		service.onHandleIntent(start);
		assertTrue(new File(AdInterstitialService.imagePath).exists());
		assertEquals("com.example.alpha", AdInterstitialService.adPackageName);
		Application app = RuntimeEnvironment.getApplication();
		// The activity is started from the application, so it is read from the application's
		// shadow, not the test activity's.
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(AdInterstitialActivity.class.getName(), show.getComponent().getClassName());

		AdInterstitialActivity closed = Robolectric.buildActivity(AdInterstitialActivity.class, show).setup().get();
		// View id 1 is the close button; clicking it finishes the activity.
		closed.findViewById(1).performClick();
		assertTrue(closed.isFinishing());

		// A second activity from the same intent, since the first is finishing.
		AdInterstitialActivity opened = Robolectric.buildActivity(AdInterstitialActivity.class, show).setup().get();
		// the image, beside the close button
		((ViewGroup) opened.findViewById(1).getParent()).getChildAt(1).performClick();
		assertEquals("market://details?id=com.example.alpha",
				shadowOf(opened).getNextStartedActivity().getDataString());
	}

	@Test
	public void interstitialWithAFailedImageShowsNothing() throws Exception {
		// the ad is listed, but its image is gone
		File ads = folder.newFolder("ads");
		// A link to a file that doesn't exist still lists as com.example.broken.png, but
		// answerFile's isFile check fails, so the image request gets a 404.
		Files.createSymbolicLink(new File(ads, "com.example.broken.png").toPath(), new File(ads, "gone.png").toPath());
		StandInServer.root = folder.getRoot();
		Intent start = new Intent(activity, AdInterstitialService.class).setAction(AdInterstitialService.AUTO_LAUNCH);
		Robolectric.buildService(AdInterstitialService.class, start).create().get().onHandleIntent(start);
		// With the image failed, no path or package is kept and no activity starts.
		assertNull(AdInterstitialService.imagePath);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(AdInterstitialService.adPackageName);
		// the index moves on all the same: past the only ad, back to 0
		assertEquals(0, activity.getSharedPreferences(InterstitialResponse.promotionDB, 0)
				.getInt(InterstitialResponse.promoInterstitialCounter, -1));
	}
}
