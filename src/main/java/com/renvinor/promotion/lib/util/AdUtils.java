/*
 * Small helpers: whether a network is connected, whether a package is installed, fetching a bitmap
 * from a URL, and writing one as a JPEG under the app's private files.
 */
package com.renvinor.promotion.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class AdUtils {

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// The package manager throws this when no package has the name, so it means not
			// installed.
			return false;
		}
	}

	/**
	 * Downloads and decodes the image; null when either fails.
	 */
	public static Bitmap decodeBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data that isn't an image; the finally block closes
				// the stream in every case.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// MalformedURLException is an IOException, so a bad URL also gives null.
			return null;
		}
	}

	/**
	 * Writes the bitmap as a JPEG to folder/file in the app's private storage and returns its
	 * path; null when it can't be written.
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, String folder, String file) {
		File dir = new File(context.getFilesDir(), folder);
		// The mkdirs result is unchecked; if the folder can't be made, opening the stream throws
		// and the method returns null.
		dir.mkdirs();
		File target = new File(dir, file);
		try {
			FileOutputStream out = new FileOutputStream(target);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			// The path comes back whenever the stream opened and closed without an IOException.
			return target.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
