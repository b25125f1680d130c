/*
 * Robolectric tests of the Download tab, the frame editor, the share screen and the saved-picture
 * gallery. Before each test two frame PNGs from stubs/frames go into the download folder; editor()
 * opens the second one through the Download tab as a user would. Three content providers answer
 * for the phone's gallery, a document source and the media store, photo() writes a 40x30
 * solid-colour PNG, and shown() reads back the bitmap a view shows.
 */
package com.renvinor.funny.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {
	/**
	 * The download folder, filled before each test.
	 */
	File downloads;

	/**
	 * The phone's gallery, another app: it names each picked image's file in MediaStore's DATA
	 * column.
	 */
	public static class GalleryProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A provider that names no file: its rows have no DATA column.
	 */
	public static class DocumentProvider extends GalleryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A display name only: a lookup of the DATA column finds no such column.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name" });
			cursor.addRow(new Object[] { "picked.png" });
			return cursor;
		}
	}

	/**
	 * The system's media store, which the host lacks: for an app that targets SDK 19, starting
	 * the camera with a file Uri asks it to scan that file.
	 */
	public static class MediaStoreProvider extends GalleryProvider {
		@Override
		public Bundle call(String method, String file, Bundle extras) {
			Bundle out = new Bundle();
			// The reply carries a media Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	@Before
	public void putFramesInTheDownloadFolder() throws Exception {
		downloads = FileUtils.getStorageFile(AppUtils.downloadFolderName);
		downloads.mkdirs();
		// Exactly two frames, so the Download tab's gallery should count two.
		for (String name : new String[] { "frame_1.png", "frame_2.png" }) {
			Files.copy(new File("stubs/frames", name).toPath(), new File(downloads, name).toPath());
		}
	}

	static File photo(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		// 40 by 30, so a shown width of 40 marks one of these photos rather than a frame.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static Bitmap shown(ImageView view) {
		// Null when the view has no drawable; otherwise the drawable must be a BitmapDrawable or
		// the cast throws.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * The editor as the Download tab opens it: the second frame tapped, then the big image.
	 */
	DownloadFullImageActivity editor() {
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		Gallery gallery = (Gallery) download.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Position 1 is the second frame, frame_2.png.
		gallery.performItemClick(null, 1, 1);
		// A tap on a frame shows it in the main image before that image can open the editor.
		assertNotNull(download.mainImageView.getDrawable());
		download.mainImageView.performClick();
		Intent open = shadowOf(download).getNextStartedActivity();
		// The extra key is spelled as the app spells it.
		assertEquals(new File(downloads, "frame_2.png").getAbsolutePath(), open.getStringExtra("frameImahePathFullImage"));
		// visible() attaches and lays out the window, so the editor's views get real sizes, which
		// the save test compares against.
		DownloadFullImageActivity editor = Robolectric.buildActivity(DownloadFullImageActivity.class, open).setup().visible().get();
		// Runs the work the editor posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	@Test
	public void downloadTabOpensTheEditorWithTheTappedFrame() {
		DownloadFullImageActivity editor = editor();
		// The editor shows the tapped frame at its file's width of 120.
		assertEquals(120, shown(editor.fullImageView).getWidth());
	}

	@Test
	public void galleryPickIsShownUnderTheFrame() throws Exception {
		DownloadFullImageActivity editor = editor();
		editor.openGalleryButton.performClick();
		// The gallery button starts a chooser for a result; the pick intent is inside it.
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// no data: nothing changes
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, null);
		// Null data leaves the photo view empty.
		assertNull(shown(editor.galleryImageView));
		// no provider for the Uri, or one that names no file: no crash
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nobody.test/1")));
		// Registers the provider under documents.test, so the next result resolves to rows without
		// a DATA column.
		Robolectric.buildContentProvider(DocumentProvider.class).create("documents.test");
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://documents.test/1")));

		Robolectric.buildContentProvider(GalleryProvider.class).create("gallery.test");
		File picked = photo(new File(editor.getCacheDir(), "picked.png"), Color.GREEN);
		shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test" + picked.getAbsolutePath())));
		// Width 40 shows the picked 40x30 photo in the view under the frame.
		assertEquals(40, shown(editor.galleryImageView).getWidth());
	}

	@Test
	public void cameraPictureIsShownOnOkAndAToastOtherwise() throws Exception {
		// Registered before the editor starts, so the camera launch can reach the media store.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
		DownloadFullImageActivity editor = editor();
		editor.openCameraButton.performClick();
		Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The capture target is the only file in the public Pictures folder, so the first entry is
		// it.
		File output = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()[0];

		shadowOf(editor).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());
		// Any code but OK or CANCELED counts as a failure; 5 is one such code.
		shadowOf(editor).receiveResult(capture, 5, null);
		assertEquals("Sorry! Failed to capture image", ShadowToast.getTextOfLatestToast());
		// Neither failure puts a picture in the photo view.
		assertNull(shown(editor.galleryImageView));

		photo(output, Color.BLUE);
		// With OK and no data, the editor loads the file it named as EXTRA_OUTPUT, written just
		// above.
		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
		assertNotNull(shown(editor.galleryImageView));
	}

	static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x, y pairs, one pair per pointer; pointer ids are 0, 1 and so on.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Raw and view coordinates match for these events, so a listener reading either sees the
		// same numbers.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void photoIsDraggedZoomedAndRotated() {
		DownloadFullImageActivity editor = editor();
		View photo = editor.galleryImageView;
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		// The finger moves from (10,10) to (60,80), 50 across and 70 down; the margins follow from
		// 0 to 50 and 70.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 80));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photo.getLayoutParams();
		assertEquals(50, params.leftMargin);
		assertEquals(70, params.topMargin);

		// two fingers spread from 200 to about 325 pixels apart and turn by about 10.6 degrees
		DownloadFullImageActivity.scaleFactor = 1f;
		// The action's pointer-index bits mark pointer 1 as the finger that went down.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		photo.dispatchTouchEvent(touch(pointerDown, 300, 100, 100, 100));
		for (int step = 1; step <= 3; step++) {
			// At step 3 the fingers sit at (360,130) and (40,70): 320 across and 60 up, about
			// 325.6 apart, a line turned by atan(60/320), about 10.6 degrees.
			photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300 + 20 * step, 100 + 10 * step,
					100 - 20 * step, 100 - 10 * step));
		}
		assertEquals(1.35, DownloadFullImageActivity.scaleFactor, 0.05);
		// The view's scale tracks the static factor.
		assertEquals(DownloadFullImageActivity.scaleFactor, photo.getScaleX(), 0.001);
		// the photo's rotation starts at 10 degrees
		assertEquals(10 + 10.6, photo.getRotation(), 2);
	}

	@Test
	public void saveWritesTheFramedPhotoAndOpensShare() throws Exception {
		DownloadFullImageActivity editor = editor();
		// a file where the folder goes: the save fails and share doesn't open
		File folder = FileUtils.getStorageFile(AppUtils.appName);
		// A plain file at the folder's path makes the save fail, since no folder can be made
		// there.
		folder.createNewFile();
		editor.saveButton.performClick();
		// A failed save starts no activity and shows the failure toast.
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals("Sorry! Failed to save image", ShadowToast.getTextOfLatestToast());
		// Removing the file lets the second save make the folder.
		folder.delete();

		editor.saveButton.performClick();
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		File saved = new File(share.getStringExtra("share"));
		// The picture is saved in the app's folder under external storage.
		assertEquals(FileUtils.getStorageFile(AppUtils.appName), saved.getParentFile());
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		// The PNG has the editor's frame view width, so it is drawn at the on-screen size.
		assertEquals(editor.fullImageView.getWidth(), png.getWidth());
		// the second frame's colour, drawn over the photo
		assertEquals(Color.rgb(230, 180, 20), png.getPixel(1, 1));
	}

	@Test
	public void shareShowsThePictureAndSendsItThroughAChooser() throws Exception {
		File saved = photo(new File(FileUtils.getStorageFile(AppUtils.appName), "Image_1.png"), Color.RED);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("share", saved.getPath())).setup().get();
		// The content view's only child is the activity's LinearLayout: child 0 is the image,
		// child 1 the Share button.
		ViewGroup layout = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
		// Width 40 shows the saved 40x30 photo.
		assertEquals(40, shown((ImageView) layout.getChildAt(0)).getWidth());
		layout.getChildAt(1).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The stream is the file Uri of the shown picture.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void savedPicturesAreListedAndATapShowsOne() throws Exception {
		File folder = FileUtils.getStorageFile(AppUtils.appName);
		photo(new File(folder, "Image_1.png"), Color.RED);
		photo(new File(folder, "Image_2.png"), Color.GREEN);
		OpenSaveGallery saved = Robolectric.buildActivity(OpenSaveGallery.class).setup().get();
		Gallery gallery = (Gallery) saved.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Nothing is shown until a picture is tapped.
		assertNull(saved.imageView.getDrawable());
		gallery.performItemClick(null, 1, 1);
		// The tap at position 1 shows Image_2.png, a 40-wide photo.
		assertEquals(40, shown(saved.imageView).getWidth());
	}

	@Test
	public void savedPicturesWithAnEmptyFolderListNothing() {
		OpenSaveGallery saved = Robolectric.buildActivity(OpenSaveGallery.class).setup().get();
		// With no saved pictures no adapter is set at all, so the gallery has none rather than an
		// empty one.
		assertNull(((Gallery) saved.findViewById(R.id.gallery)).getAdapter());
	}
}
