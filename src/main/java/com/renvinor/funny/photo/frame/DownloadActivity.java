/*
 * Shows a thumbnail of each file in the download folder in a horizontal Gallery. Tapping a
 * thumbnail draws that file in the large ImageView, and tapping the large view opens
 * DownloadFullImageActivity with the selected path. selectedPath is the state the two click
 * handlers share.
 */
package com.renvinor.funny.photo.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

public class DownloadActivity extends Activity implements
		OnItemClickListener{

	ImageView mainImageView;
	private String selectedPath;
	private ImageAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_switcher_1);
		mainImageView = (ImageView) findViewById(R.id.gallery_imageview);

		mainImageView.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent i = new Intent(DownloadActivity.this, DownloadFullImageActivity.class);
				i.putExtra("frameImahePathFullImage", selectedPath);
				startActivity(i);
			}
		});

		// If the folder can't be listed or is empty, no adapter is attached and selectedPath stays
		// null, so a tap on the large view passes a null extra.
		File dirs = FileUtils.getStorageFile(AppUtils.downloadFolderName);
		File[] images = dirs.listFiles();
		if (images != null && images.length > 0) {
			Gallery gallery = (Gallery) findViewById(R.id.gallery);
			adapter = new ImageAdapter(this);
			adapter.files = images;
			gallery.setAdapter(adapter);
			gallery.setOnItemClickListener(this);
			// The first file is preselected as the path to open, but it is not drawn into
			// mainImageView until an item is tapped.
			selectedPath = images[0].getAbsolutePath();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the absolute path as a String, hence the cast.
		selectedPath = (String) adapter.getItem(position);
		mainImageView.setImageURI(Uri.fromFile(new File(selectedPath)));
	}

	/**
	 * files must be assigned before the adapter is attached, since getCount reads its length; each
	 * row is an ImageView, reused when the Gallery passes one back.
	 */
	public static final class ImageAdapter extends BaseAdapter {
		private Context context;
		public int thumbWidth;
		public int thumbHeight;
		public File[] files;

		public ImageAdapter(Context context) {
			this.context = context;
			thumbWidth = 80;
			thumbHeight = 80;
		}

		@Override
		public final int getCount() {
			return files.length;
		}

		@Override
		public final Object getItem(int i) {
			return files[i].getAbsolutePath();
		}

		@Override
		public final long getItemId(int i) {
			return i;
		}

		@Override
		public final View getView(int position, View view, ViewGroup viewGroup) {
			ImageView image;
			if (view == null) {
				image = new ImageView(context);
			} else {
				image = (ImageView) view;
			}
			// Decoding runs on every getView call, sampled toward the 80 by 80 thumb size, with no
			// cache between calls.
			Bitmap bitmap = BitmapDecoder.decodeSampled(files[position]
					.getAbsolutePath(), thumbWidth, thumbHeight);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(bitmap);
			return image;
		}
	}
}
