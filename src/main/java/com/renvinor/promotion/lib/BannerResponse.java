/*
 * Gson model for the banner endpoint's JSON, plus the preference file, key and URL names used by
 * AdBannerView and BannerFetchTask. Every field stays a string, and callers parse timer and index
 * as integers.
 */
package com.renvinor.promotion.lib;

import com.google.gson.annotations.SerializedName;

/**
 * For supporting ads
 * 
 */
public class BannerResponse extends BaseResponse {
	public static final String promotionDB = "myBannerAds";
	public static final String promoBannerCounter = "myBannCounter";
	public static final String promoBannerTimeCounter = "myBannTimeCounter";
	public static final String JSON_URL = "https://www.adserver.example/selfpro/banner/banner_web_services.php";
	public static final String TIMER = "timer";
	public static final String URL = "url";
	public static final String INDEX = "index";
	public static final String PKG_NAME = "pkgName";
	/**
	 * Name of the POST form parameter that carries the banner counter.
	 */
	public static String idKey = "id";
	@SerializedName(TIMER)
	public String timer;

	@SerializedName(URL)
	public String url;

	@SerializedName(INDEX)
	public String index;

	@SerializedName(PKG_NAME)
	public String packageName;

	public final String getIndex() {
		return index;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getTimer() {
		return timer;
	}

	public final String getUrl() {
		return url;
	}

}
