/*
 * Lays out a close button pinned to the top right and a full-size image below it. Both share one
 * click listener, which tells them apart with isCloseButton. Images are loaded from file paths as
 * file URIs.
 */
package com.renvinor.promotion.lib;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * 
 * An View that display interstitial image and a close button
 * 
 */
public class AdInterstitialView extends RelativeLayout {
	private ImageView closeButton;
	private ImageView interstitialImage;

	public AdInterstitialView(Context context) {
		super(context);
		closeButton = new ImageView(context);
		closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		closeButton.setLayoutParams(layoutParams);
		// Id 1 is the anchor for the image's BELOW rule, so the two must change together.
		closeButton.setId(1);
		addView(closeButton);

		// Create interstitialImage
		interstitialImage = new ImageView(context);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams2.addRule(CENTER_IN_PARENT);
		// Placing the image below the button keeps it from covering the close button.
		layoutParams2.addRule(BELOW, 1);
		interstitialImage.setLayoutParams(layoutParams2);
		addView(interstitialImage);
	}

	/**
	 * Check if the given view is Close button
	 */
	public final boolean isCloseButton(View view) {
		if (view == closeButton)
			return true;
		return false;
	}

	/**
	 * Sends the listener to both children instead of to the layout itself.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		interstitialImage.setOnClickListener(l);
		closeButton.setOnClickListener(l);
	}

	public void setInterstitialImage(String src) {
		loadImage(src, interstitialImage);
	}

	public void setCloseImage(String src) {
		loadImage(src, closeButton);
	}

	/**
	 * invalidate asks for a redraw after the image source changes.
	 */
	private static void loadImage(String src, ImageView imageview) {
		Uri uri = Uri.fromFile(new File(src));
		imageview.setImageURI(uri);
		imageview.invalidate();
	}
}
