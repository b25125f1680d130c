/*
 * Browses the images saved in the app's storage folder: a Gallery lists each file as a small
 * thumbnail, and tapping one shows it at full size in the image view. The adapter's getItem yields
 * absolute paths, which onItemClick turns into file URIs, and ads are set up on create and follow
 * the activity's lifecycle.
 */
package com.renvinor.funny.photo.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

import com.ads.helper.AdBanner;
import com.ads.helper.AdHelper;

public class OpenSaveGallery extends Activity implements AdapterView.OnItemClickListener {

	private String selectedPath;
	ImageView imageView;
	private FileGalleryAdapter adapter;
	AdHelper adManager;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.image_switcher_1);
		imageView = (ImageView) findViewById(R.id.gallery_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		File home = FileUtils.getStorageFile(AppUtils.appName);
		// listFiles returns null when the folder is not a directory or cannot be read; in that
		// case, or when it is empty, no adapter is attached and item clicks never fire.
		File[] listFiles = home.listFiles();

		if (listFiles != null && listFiles.length > 0) {
			Gallery gallery = (Gallery) findViewById(R.id.gallery);
			adapter = new FileGalleryAdapter(this);
			adapter.files = listFiles;
			gallery.setAdapter(adapter);
			gallery.setOnItemClickListener(this);
			// Defaults to the first file; onItemClick replaces it with the tapped one.
			selectedPath = listFiles[0].getAbsolutePath();
		}
		adManager=new AdHelper(this);
		new AdBanner(this);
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
		adManager.destroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		selectedPath = (String) adapter.getItem(position);
		imageView.setImageURI(Uri.fromFile(new File(selectedPath)));
	}



	/**
	 * files must be assigned before the gallery asks for getCount, which dereferences it.
	 */
	public static final class FileGalleryAdapter extends BaseAdapter {

		private Context context;
		public File[] files;
		public int thumbWidth, thumbHeight;

		public FileGalleryAdapter(Context ctx) {
			this.context = ctx;
			thumbWidth = 80;
			thumbHeight = 80;
		}

		public final int getCount() {
			return files.length;
		}

		public final Object getItem(int position) {
			return files[position].getAbsolutePath();
		}

		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled ImageView when one is passed, but decodes a new bitmap from disk on
		 * each call, passing the 80x80 thumb size to BitmapDecoder.
		 */
		public final View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (null == convertView) {
				iv = new ImageView(context);
			} else {
				iv = (ImageView) convertView;
			}
			Bitmap b = BitmapDecoder.decodeSampled(files[position].getAbsolutePath(), thumbWidth, thumbHeight);
			iv.setAdjustViewBounds(true);
			iv.setImageBitmap(b);
			return iv;
		}
	}
}
