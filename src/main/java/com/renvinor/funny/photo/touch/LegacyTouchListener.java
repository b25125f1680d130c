package com.renvinor.funny.photo.touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Drag only, for SDKs before 11, which can't scale or rotate a view: moves the view by its
 * RelativeLayout margins.
 */
public class LegacyTouchListener implements View.OnTouchListener {
	private int offsetX, offsetY;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			offsetX = x - params.leftMargin;
			offsetY = y - params.topMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			params.leftMargin = x - offsetX;
			params.topMargin = y - offsetY;
			params.rightMargin = -1024;
			params.bottomMargin = -1024;
			view.setLayoutParams(params);
			break;
		}
		return true;
	}
}
