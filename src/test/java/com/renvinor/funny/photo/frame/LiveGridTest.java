package com.renvinor.funny.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renvinor.Waits;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveGridTest {

	@Before
	public void serve() throws Exception {
		// Called before every test, ahead of any activity that fetches.
		Waits.serve();
	}

	/**
	 * The Live tab's activity, started from the tab host as the launcher's Start opens it.
	 */
	static MainActivity liveGrid() {
		MainViewActivity tabs = Robolectric.buildActivity(MainViewActivity.class).setup().get();
		// Fails the test unless the tab host opens on the Live tab, the one this helper stands in
		// for.
		assertEquals("Live", tabs.getTabHost().getCurrentTabTag());
		return Robolectric.buildActivity(MainActivity.class, new Intent(tabs, MainActivity.class)).setup().get();
	}

	static void waitForPhotos(final MainActivity grid, final int count) throws InterruptedException {
		// Ready means the expected count has arrived and no load is still pending; checking the
		// size alone could pass while a further fetch is still in flight.
		Waits.until(() -> grid.photos.size() == count && !grid.pendingLoad);
	}

	@Test
	public void tabsHoldLiveAndDownload() {
		MainViewActivity tabs = Robolectric.buildActivity(MainViewActivity.class).setup().get();
		tabs.getTabHost().setCurrentTabByTag("Download");
		// Download sits at tab index 1.
		assertEquals(1, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void gridPagesEveryPhotoStopsAtTheStartAndResumesThere() throws Exception {
		MainActivity grid = liveGrid();
		// With three frames, ids 0, 1 and 2 answer frame_1, frame_2 and frame_3 with next ids 1, 2
		// and 0.
		waitForPhotos(grid, 3);
		// the service came back to index 0, the start: no further fetch
		Waits.afterBackgroundTasks();
		assertEquals(3, grid.gridView.getAdapter().getCount());
		assertEquals("frame_1.png", grid.photos.get(0).imageName);
		assertEquals("frame_3.png", grid.photos.get(2).imageName);
		assertNotNull(grid.photos.get(2).bitmap);
		// The saved index is 2, that of frame_3, the last photo shown, so a new grid starts there.
		assertEquals(2, AppUtils.getPrefInt("sStartingIndexKey", grid));

		// Built without the tab host; it reads the index saved by the first grid and shows frame_3
		// first.
		MainActivity resumed = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForPhotos(resumed, 3);
		assertEquals("frame_3.png", resumed.photos.get(0).imageName);
	}

	@Test
	public void aFetchedPhotoJoinsTheGridOnTheUiThread() throws Exception {
		final MainActivity grid = liveGrid();
		waitForPhotos(grid, 3);
		Waits.afterBackgroundTasks();
		// Fetches id 0 again, outside the paging; the service answers frame_1.
		grid.new PhotoLoadTask().execute(new String[] { "0" });
		CountDownLatch fetched = new CountDownLatch(1);
		// execute() runs on AsyncTask.SERIAL_EXECUTOR, so this countdown runs only after the
		// task's background work; the count still being 3 then shows the photo is not added from
		// that thread.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		fetched.await();
		assertEquals(3, grid.photos.size());
		Waits.until(() -> grid.photos.size() > 3);
	}

	@Test
	public void aFailedFetchWaitsForTheNextScroll() throws Exception {
		// a service with no frames answers a plain-text 404
		StandInServer.root = new File("target");
		final MainActivity grid = liveGrid();
		// Two rounds of background tasks let the failed fetch finish; the grid then holds no
		// photos and keeps pendingLoad set.
		Waits.afterBackgroundTasks();
		Waits.afterBackgroundTasks();
		assertTrue(grid.photos.isEmpty());
		assertTrue(grid.pendingLoad);
		StandInServer.root = new File("stubs");
		// Redrawing the grid, as a scroll would, starts the fetch again, now against the frames in
		// stubs.
		grid.adapter.notifyDataSetChanged();
		Waits.until(() -> !grid.photos.isEmpty());
	}

	@Test
	public void aDestroyedGridFetchesNoFurther() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		controller.destroy();
		Waits.afterBackgroundTasks();
		// The count after one round is compared with the count after a second; a fetch still
		// running after destroy would add to it.
		int shown = controller.get().photos.size();
		Waits.afterBackgroundTasks();
		assertEquals(shown, controller.get().photos.size());
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the grid shows the dialog and holds no photos.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity grid = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Network Connection Problem", shadowOf(dialog).getTitle().toString());
		assertTrue(grid.photos.isEmpty());
	}

	@Test
	public void retryEmptiesTheGridThenPagesFromTheFirstPhoto() throws Exception {
		MainActivity grid = liveGrid();
		waitForPhotos(grid, 3);
		// button1 is the retry button, which clears the photos at once.
		grid.findViewById(R.id.button1).performClick();
		assertTrue(grid.photos.isEmpty());
		// Advances the main looper's clock five seconds so any work posted with a delay up to that
		// can run; paging then starts over from frame_1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		waitForPhotos(grid, 3);
		assertEquals("frame_1.png", grid.photos.get(0).imageName);
	}

	@Test
	public void previewThenFullImageIsSavedAndListedInTheDownloadTab() throws Exception {
		MainActivity grid = liveGrid();
		waitForPhotos(grid, 3);
		// Position 1 is frame_2; the click opens its preview with the middle-size URL the service
		// built from the request's Host header.
		grid.gridView.performItemClick(null, 1, 1);
		Intent preview = shadowOf(grid).getNextStartedActivity();
		assertEquals("http://promo.example/frames/middle/frame_2.png", preview.getStringExtra("url"));

		final MiddleImageActivity middle = Robolectric.buildActivity(MiddleImageActivity.class, preview).setup().get();
		Waits.until(() -> middle.previewView.getDrawable() != null);
		// OK opens the full image and finishes the preview.
		middle.okButton.performClick();
		Intent full = shadowOf(middle).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
		assertTrue(middle.isFinishing());

		final FullImageActivity fullImage = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
		Waits.until(() -> fullImage.fullImageView.getDrawable() != null);
		assertNotNull(((BitmapDrawable) fullImage.fullImageView.getDrawable()).getBitmap());
		// Loading the full image also saves it under its imageName in the download folder.
		File saved = new File(FileUtils.getStorageFile(AppUtils.downloadFolderName), "frame_2.png");
		assertTrue(saved.exists());

		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		android.widget.Gallery gallery = (android.widget.Gallery) download.findViewById(R.id.gallery);
		// The Download tab's gallery lists that saved file first, by its absolute path.
		assertEquals(saved.getAbsolutePath(), gallery.getAdapter().getItem(0));
	}

	@Test
	public void failedFullImageDownloadSavesNothing() throws Exception {
		// No missing.png exists among the frames, so the service answers 404.
		Intent intent = new Intent().putExtra("urlOfFullImage", "http://promo.example/frames/full/missing.png")
				.putExtra("ImageNameFullKey", "missing.png");
		final FullImageActivity fullImage = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
		// onPostExecute sets the (null) bitmap once the download has failed
		Waits.until(() -> fullImage.fullImageView.getDrawable() != null);
		assertEquals(null, ((BitmapDrawable) fullImage.fullImageView.getDrawable()).getBitmap());
		// Nothing is written under that name after the failed download.
		assertFalse(new File(FileUtils.getStorageFile(AppUtils.downloadFolderName), "missing.png").exists());
	}
}
