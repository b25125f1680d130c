/*
 * Backs the live grid: each position maps to the PhotoItem at that index in the list, and getView
 * shows that item's thumbnail bitmap, building an ImageView only when the grid has no recycled one
 * to hand back.
 */
package com.renvinor.funny.photo.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import com.renvinor.funny.photo.imaging.ImageLoader;

/**
 * The live grid's adapter over the thumbnails of its photos.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PhotoItem> photos;
	/**
	 * The MainActivity loader that fetched the thumbnails.
	 */
	public ImageLoader imageLoader;

	public ImageAdapter(Context context, ArrayList<PhotoItem> photos) {
		this.context = context;
		this.photos = photos;
		// The cast needs the context to be a MainActivity; any other context throws
		// ClassCastException here.
		imageLoader = ((MainActivity) context).imageLoader;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id is only stable while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// Bounds adjustment is set once on creation; a recycled view came from this branch and
			// already has it.
			imageView = new ImageView(context);
			imageView.setAdjustViewBounds(true);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageBitmap(photos.get(position).bitmap);
		return imageView;
	}
}
