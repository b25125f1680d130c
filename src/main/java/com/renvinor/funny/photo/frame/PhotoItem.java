package com.renvinor.funny.photo.frame;

import android.graphics.Bitmap;

/**
 * One photo of the live grid: its thumbnail and what the preview needs.
 */
public class PhotoItem {
	Bitmap bitmap;
	String middleImageUrl;
	String fullImageUrl;
	String imageName;

	/**
	 * id and title name the photo to the service; the grid needs neither.
	 */
	public PhotoItem(String id, String title, Bitmap bitmap, String middleImageUrl,
			String fullImageUrl, String imageName) {
		this.bitmap = bitmap;
		this.middleImageUrl = middleImageUrl;
		this.fullImageUrl = fullImageUrl;
		this.imageName = imageName;
	}
}
