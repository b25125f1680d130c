/*
 * Gson model for the interstitial endpoint's JSON, plus the preference and URL names that
 * AdInterstitialService uses.
 */
package com.renvinor.promotion.lib;

import com.google.gson.annotations.SerializedName;

/**
 * For supporting interstitial ads
 * 
 */
public class InterstitialResponse extends BaseResponse {
	public static final String promotionDB = "myInterstitialAds";
	public static final String promoInterstitialCounter = "myInterstitialCounter";
	public static final String JSON_URL = "https://www.adserver.example/selfpro/instantialadd/instan_index.php";
	public static final String THUMBNAIL = "thumbnail";
	public static final String INDEX = "index";
	/**
	 * The JSON key here is "packageName", not the banner's "pkgName".
	 */
	public static final String PACKAGE_NAME = "packageName";
	/**
	 * Name of the POST form parameter that carries the interstitial counter.
	 */
	public static String idKey = "id";
	@SerializedName(THUMBNAIL)
	public String thumbnail;

	@SerializedName(INDEX)
	public String index;

	@SerializedName(PACKAGE_NAME)
	public String packageName;

	public final String getIndex() {
		return index;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getThumbnail() {
		return thumbnail;
	}

}
