/*
 * Shows the image from the intent's path full-size and lets the user put a second picture, taken
 * with the camera or picked through a chooser, into an overlay view that has a touch listener.
 * Saving draws the whole layout into a PNG and hands its path to ShareActivity. onClick starts the
 * save or one of the two picker activities, and onActivityResult loads the returned picture into
 * the overlay. cameraUri links the camera request to its result and is kept across recreation
 * through the saved instance state.
 */
package com.renvinor.funny.photo.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.ads.helper.AdBanner;
import com.ads.helper.AdHelper;
import com.renvinor.funny.photo.touch.HoneycombTouchListener;
import com.renvinor.funny.photo.touch.LegacyTouchListener;

public class DownloadFullImageActivity extends Activity implements
		OnClickListener {
	private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";
	/**
	 * RESULT_LOAD_IMAGE and CAMERA_CAPTURE_IMAGE_REQUEST_CODE are the two codes onActivityResult
	 * tells apart.
	 */
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int CAMERA_PIC_REQUEST = 2;
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private Uri cameraUri;
	String imagePath;
	Canvas canvas;
	Bitmap saveBitmap;
	public Uri downloadUri;
	Button openGalleryButton, openCameraButton, saveButton;
	ImageView fullImageView, galleryImageView;
	RelativeLayout saveView;
	File savedFile;
	public ScaleGestureDetector scaleDetector;
	/**
	 * Static, so the pinch scale carries into later instances of this activity in the same
	 * process; ScaleListener keeps it between 0.01 and 20.
	 */
	public static float scaleFactor = 1.f;
	/**
	 * ACTION_DOWN enters DRAG, a second finger more than 10 pixels from the first enters ZOOM, and
	 * lifting a finger other than the last returns to NONE until the next ACTION_DOWN.
	 */
	int touchMode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private int dragOffsetX, dragOffsetY;
	PointF lastMidPoint = new PointF();
	float startDistance = 1f;
	float[] startPoints = null;
	float startAngle = 0, currentAngle = 0;
	private int rotation = 10;
	public float currentScale = 0.0f;
	AdHelper lifecycleHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image);
		saveView = (RelativeLayout) findViewById(R.id.rl_save_view);
		openGalleryButton = (Button) findViewById(R.id.btn_open_gallery);
		openGalleryButton.setOnClickListener(this);
		openCameraButton = (Button) findViewById(R.id.btn_open_Camera);
		openCameraButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.btn_Save);
		saveButton.setOnClickListener(this);
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		Intent i = getIntent();
		imagePath = i.getStringExtra("frameImahePathFullImage");
		fullImageView = (ImageView) findViewById(R.id.full_image_view);
		galleryImageView = (ImageView) findViewById(R.id.gallery_img);
		setTouchListener(galleryImageView);

		fullImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

		lifecycleHelper = new AdHelper(this);

        // Constructed only for its side effects
        new AdBanner(this);
	}

	private final class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public final boolean onScale(ScaleGestureDetector detector) {
			// Multiplies in each step's ratio, then clamps: 15 times 1.5 gives 22.5, stored as 20,
			// and 0.02 times 0.25 gives 0.005, stored as 0.01.
			scaleFactor *= detector.getScaleFactor();
			scaleFactor = Math.max(0.01f, Math.min(scaleFactor, 20f));
			return true;
		}
	}

	public OnTouchListener touchListener = new OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			galleryImageView = (ImageView) view;
			// The detector sees every event first, so scaleFactor is already updated when the ZOOM
			// branch copies it onto the view.
			scaleDetector.onTouchEvent(event);
			final int x = (int) event.getRawX();
			final int y = (int) event.getRawY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchMode = DRAG;
				startPoints = null;
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) galleryImageView
						.getLayoutParams();
				// Keeps the finger's distance from the view's margin corner: raw x 300 with
				// leftMargin 100 gives 200, so a move to raw x 350 sets leftMargin 150 and the
				// view stays under the finger.
				dragOffsetX = x - lParams.leftMargin;
				dragOffsetY = y - lParams.topMargin;
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == DRAG) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) galleryImageView
							.getLayoutParams();
					int newX = x - dragOffsetX;
					int newY = y - dragOffsetY;
					layoutParams.leftMargin = newX;
					layoutParams.topMargin = newY;
					// Negative right and bottom margins keep the RelativeLayout from narrowing the
					// view as it is pushed toward the far edges.
					layoutParams.rightMargin = -1024;
					layoutParams.bottomMargin = -1024;
					galleryImageView.setLayoutParams(layoutParams);
				} else if (touchMode == ZOOM) {
					if (event.getPointerCount() == 2) {
						float distance = FloatMath.sqrt((event.getX(0) - event
								.getX(1))
								* (event.getX(0) - event.getX(1))
								+ (event.getY(0) - event.getY(1))
								* (event.getY(0) - event.getY(1)));
						// The scale is applied only while the fingers are more than 10 pixels
						// apart, and it is the detector's clamped total, not this distance.
						if (distance > 10f) {
							// setting image proportional for scale X and Y
							currentScale = scaleFactor;
							galleryImageView.setScaleX(currentScale);
							galleryImageView.setScaleY(currentScale);
						}
						if (startPoints != null) {
							currentAngle = (float) Math.toDegrees(Math.atan2(
									(event.getY(0) - event.getY(1)),
									(event.getX(0) - event.getX(1))));
							// The angle change since the last move is added, and startAngle moves
							// on so each change counts once: rotation 10, startAngle 30 and
							// current 45 give diff 15 and rotation 25.
							float diff = currentAngle - startAngle;
							startAngle = currentAngle;
							rotation = (int) (rotation + diff);
							if (rotation <= 360) {
								galleryImageView
										.setRotation(rotation);
							}
							// Past 360 the value restarts from diff plus 10, and that event leaves
							// the view's rotation unchanged.
							if (rotation > 360) {
								rotation = (int) (diff + 10);
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = FloatMath.sqrt((event.getX(0) - event.getX(1))
						* (event.getX(0) - event.getX(1))
						+ (event.getY(0) - event.getY(1))
						* (event.getY(0) - event.getY(1)));
				// Fingers 10 pixels apart or closer leave the mode as it was, yet the start points
				// and angle are still recorded.
				if (startDistance > 10f) {
					lastMidPoint.set((event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					touchMode = ZOOM;
				}
				startPoints = new float[4];
				startPoints[0] = event.getX(0);
				startPoints[1] = event.getX(1);
				startPoints[2] = event.getY(0);
				startPoints[3] = event.getY(1);
				startAngle = (float) Math.toDegrees(Math.atan2(
						(event.getY(0) - event.getY(1)),
						(event.getX(0) - event.getX(1))));
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = NONE;
				startPoints = null;
				break;
			}
			return true;
		}

	};

	@SuppressLint("NewApi")
	public void setTouchListener(View v) {
		// HoneycombTouchListener is given this activity, through which it can reach the public
		// scaleDetector and scaleFactor; LegacyTouchListener is given no reference to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setOnTouchListener(new HoneycombTouchListener(this));
		} else {
			v.setOnTouchListener(new LegacyTouchListener());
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
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Save:
			// The bitmap takes fullImageView's size while the whole saveView layout is drawn into
			// it, so any part of saveView beyond that size is cut off.
			saveBitmap = Bitmap.createBitmap(fullImageView.getWidth(),
					fullImageView.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(saveBitmap);
			saveView.draw(canvas);
			String filepath = Environment.getExternalStorageDirectory()
					.toString();
			File file = new File(filepath + "/" + AppUtils.appName + "/");
			// The result of mkdirs is not checked, so a folder that already exists passes through.
			file.mkdirs();
			Random generator = new Random();
			int n = 10000;
			n = generator.nextInt(n);
			// Names carry whole seconds, e.g. 12345678 ms gives Image_12345.png, so two saves in
			// the same second share one name and the older file is deleted first.
			Long tsLong = System.currentTimeMillis() / 1000;
			String ts = tsLong.toString();
			String fname = "Image_" + ts + ".png";
			savedFile = new File(file, fname);
			if (savedFile.exists()) {
				savedFile.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(savedFile);
				saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Nothing to share: a partial file is removed and share isn't opened.
				savedFile.delete();
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to save image", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Reached only after a successful write, because the catch block breaks out of the
			// switch.
			Intent i=new Intent(DownloadFullImageActivity.this,ShareActivity.class);
			i.putExtra("share", file+"/"+fname);
			startActivity(i);
			
			break;
		case R.id.btn_open_gallery:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), RESULT_LOAD_IMAGE);
			break;
		case R.id.btn_open_Camera:
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"MyCameraApp");
			File mediaFile;

			File mediaStorageDir2 = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			// The target is a timestamped JPEG in the public Pictures folder; mediaFile is null
			// only when that folder is missing and can't be created.
			if (!mediaStorageDir2.exists() && !mediaStorageDir2.mkdirs()) {
				mediaFile = null;
			} else {
				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
						.format(new Date());
				mediaFile = new File(mediaStorageDir2.getPath() + File.separator
						+ "IMG_" + timeStamp + ".jpg");
			}

			// The camera writes to the EXTRA_OUTPUT location and the result intent is not read, so
			// this field is the only record of where the photo went.
			cameraUri = Uri.fromFile(mediaFile);
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(intent2,
					CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			// The content URI is resolved to a file path through the DATA column, because
			// decodeFile takes a path.
			Uri imageUri = data.getData();
			String[] projs = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(imageUri, projs, null,
					null, null);
			String path = null;
			// No cursor, no row or no DATA column (a provider that names no file): nothing is shown.
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getColumnIndex(projs[0]) >= 0) {
					path = cursor.getString(cursor
							.getColumnIndex(projs[0]));
				}
				cursor.close();
			}

			Bitmap pickImage = BitmapFactory.decodeFile(path);
			if (pickImage != null) {
				galleryImageView.setImageBitmap(pickImage);
			}
		}
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at one eighth of each side, e.g. a 4000 by 3000 photo becomes 500 by
				// 375, to keep the overlay bitmap small.
				options.inSampleSize = 8;
				try {
					final Bitmap bitmap = BitmapFactory.decodeFile(
							cameraUri.getPath(), options);
					galleryImageView.setImageBitmap(bitmap);

				} catch (NullPointerException e) {
					// A null cameraUri ends here and leaves the overlay as it was.
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// cameraUri must survive recreation while the camera app is in front, or the result could
		// not find the file written to.
		outState.putParcelable("file_uri", cameraUri);
		outState.putParcelable("file_uri_down", downloadUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		cameraUri = savedInstanceState.getParcelable("file_uri");
		downloadUri = savedInstanceState.getParcelable("file_uri_down");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		try {
			// Redraws the overlay from the camera file at the same one-eighth sampling as
			// onActivityResult; a downloadUri image is decoded at full size into the main view.
			if (cameraUri != null) {
				galleryImageView.setImageBitmap(BitmapFactory.decodeFile(
						cameraUri.getPath(), options));
			}
			if (downloadUri != null) {
				fullImageView.setImageBitmap(BitmapFactory.decodeFile(
						downloadUri.getPath(), null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
