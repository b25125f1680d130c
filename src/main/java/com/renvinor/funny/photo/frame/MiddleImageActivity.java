/*
 * Shows a medium-size preview of a photo chosen in the grid and leads on to the full image.
 * onCreate reads the preview URL, full-image URL and name from the intent, shows a progress
 * dialog, and starts BitmapLoadTask. That task downloads the preview off the UI thread, then sets
 * it and dismisses the dialog. The OK button passes the full-image URL and name on to
 * FullImageActivity and finishes this screen.
 */
package com.renvinor.funny.photo.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import com.ads.helper.AdHelper;
import com.renvinor.funny.photo.imaging.ImageLoader;

public class MiddleImageActivity extends Activity implements View.OnClickListener {

	ImageView previewView;
	ProgressDialog progressDialog;
	public ImageLoader imageLoader;
	Button okButton;
	static MiddleImageActivity instance;
	AdHelper adManager;
	String fullImageUrl;
	String imageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shown before the layout is set and kept non-cancellable until the download begins.
		progressDialog = ProgressDialog.show(this, "Please wait ...",
				"Downloading Preview ...", true);

		progressDialog.setCancelable(false);
		instance = this;
		imageLoader = new ImageLoader(getApplicationContext());
		setContentView(R.layout.middle_layout);
		previewView = (ImageView) findViewById(R.id.img_for_middle);

		okButton = (Button) findViewById(R.id.btn_ok);
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"iskpotab.ttf");
		okButton.setTypeface(typeFace);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//free memory
				System.gc();
				Intent intent = new Intent(MiddleImageActivity.this, FullImageActivity.class);
				intent.putExtra("urlOfFullImage",fullImageUrl);
				intent.putExtra("ImageNameFullKey",imageName);
				// Set before starting FullImageActivity; finish() then takes this preview off the
				// back stack.
				AppUtils.yesFlag="yes";
				startActivity(intent);
				finish();
			}
		});

		//intent recieve
		Intent intent=getIntent();
		// Extras written by MainActivity's item click: "url" holds the preview image, and the name
		// arrives under "ImageNameKey" but is passed on under "ImageNameFullKey".
		String urlOfMiddleImage=intent.getStringExtra("url");
		fullImageUrl=intent.getStringExtra("urlOfFullImage");
		imageName=intent.getStringExtra("ImageNameKey");
		new BitmapLoadTask().execute(new String[] { urlOfMiddleImage});

		adManager = new AdHelper(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		adManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adManager.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed with its window, so a download that ends later dismisses nothing that is gone.
		progressDialog.dismiss();
		adManager.destroy();
	}

	@Override
	public void onClick(View view) {
	}

	final class BitmapLoadTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			String[] urls = (String[]) params;
			progressDialog.setCancelable(true);
			return downloadBitmap(urls[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap previewBitmap = (Bitmap) result;
			super.onPostExecute(previewBitmap);
			// A null result, from a failed download or undecodable data, clears the image view,
			// and the dialog is still dismissed.
			previewView.setImageBitmap(previewBitmap);
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs on the BitmapLoadTask background thread and returns null when opening, reading or
	 * decoding fails; MalformedURLException is an IOException, so a bad URL ends the same way.
	 */
	private static Bitmap downloadBitmap(String url) {
		Bitmap bmp = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		URLConnection con = null;

		try {
			con = new URL(url).openConnection();
			con.connect();
			is = con.getInputStream();
			bis = new BufferedInputStream(is);
			bmp = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException ae) {
			ae.printStackTrace();
		}

		return bmp;
	}
}
