package com.renvinor.funny.photo.imaging;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

import com.renvinor.promotion.lib.util.AdUtils;

/**
 * Downloads bitmaps and keeps them in memory by URL, so a photo shown again is not fetched again.
 */
public class ImageLoader {
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public ImageLoader(Context context) {
	}

	/**
	 * null when the download or decoding fails; failures are not cached.
	 */
	public Bitmap loadImage(String url) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		Bitmap bitmap = AdUtils.decodeBitmap(url);
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public void reset() {
		synchronized (cache) {
			cache.clear();
		}
	}

	/**
	 * Empties the cache and frees its bitmaps.
	 */
	public void shutdown() {
		synchronized (cache) {
			for (Bitmap bitmap : cache.values()) {
				bitmap.recycle();
			}
			cache.clear();
		}
	}
}
