package com.renvinor.funny.photo.touch;

import android.view.MotionEvent;
import android.view.View;

import com.renvinor.funny.photo.frame.DownloadFullImageActivity;

/**
 * Drag, pinch-zoom and rotate on SDK 11 and up, through the activity's touchListener.
 */
public class HoneycombTouchListener implements View.OnTouchListener {
	private final DownloadFullImageActivity activity;

	public HoneycombTouchListener(DownloadFullImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return activity.touchListener.onTouch(view, event);
	}
}
