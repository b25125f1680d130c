// Stand-in for the ad network's banner, which can't be had here: constructing it shows nothing.
package com.ads.helper;

import android.app.Activity;

public class AdBanner {

	public AdBanner(Activity activity) {
	}
}
