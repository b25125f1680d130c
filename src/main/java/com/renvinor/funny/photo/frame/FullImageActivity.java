package com.renvinor.funny.photo.frame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.renvinor.promotion.lib.util.AdUtils;

/**
 * Downloads the full image of the chosen photo, shows it and saves it under its name in the
 * download folder, where the Download tab lists it.
 */
public class FullImageActivity extends Activity {

	ImageView fullImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullImageView = new ImageView(this);
		setContentView(fullImageView);
		new FullImageTask().execute(getIntent().getStringExtra("urlOfFullImage"),
				getIntent().getStringExtra("ImageNameFullKey"));
	}

	final class FullImageTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * null when the download fails; nothing is saved then.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = AdUtils.decodeBitmap(params[0]);
			if (bitmap != null) {
				File folder = FileUtils.getStorageFile(AppUtils.downloadFolderName);
				folder.mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(new File(folder, params[1]));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			fullImageView.setImageBitmap(bitmap);
		}
	}
}
