/*
 * Takes a file path from the "share" extra, shows that file above a Share button, and on a tap
 * sends the same file as an image/png stream through a system chooser.
 */
package com.renvinor.funny.photo.frame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows the picture saved by the frame editor; its button sends it through a chooser.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	File sharedFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "share" extra gives null, and new File(null) throws NullPointerException, so
		// the activity can't open without it.
		sharedFile = new File(getIntent().getStringExtra("share"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageView = new ImageView(this);
		imageView.setImageURI(Uri.fromFile(sharedFile));
		// Zero height with weight 1 lets the image take all the height the button leaves.
		layout.addView(imageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button shareButton = new Button(this);
		shareButton.setText("Share");
		shareButton.setOnClickListener(this);
		layout.addView(shareButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		// Passes a file Uri, so the receiving app reads the file at the path shown above.
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
		startActivity(Intent.createChooser(share, "Share via"));
	}
}
