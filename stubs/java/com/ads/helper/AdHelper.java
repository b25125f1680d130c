// Stand-in for the ad network's lifecycle helper, which can't be had here: it shows no ads and
// only takes the calls the activities forward to it.
package com.ads.helper;

import android.app.Activity;

public class AdHelper {

	public AdHelper(Activity activity) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
