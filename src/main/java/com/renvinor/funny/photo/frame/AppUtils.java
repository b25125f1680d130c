package com.renvinor.funny.photo.frame;

import android.content.Context;

import com.renvinor.promotion.lib.util.AdUtils;

/**
 * Folder names, service addresses and preference helpers shared by the app's screens.
 */
public final class AppUtils {
	/**
	 * Folder under external storage for the pictures made in the editor.
	 */
	public static final String appName = "FunnyPhotoFrame";
	/**
	 * Folder under external storage for the frames downloaded from the photo service.
	 */
	public static final String downloadFolderName = "FunnyPhotoFrameDownloads";
	/**
	 * Set to "yes" when a preview hands its photo on to FullImageActivity.
	 */
	public static String yesFlag;
	/**
	 * Form field name for the index sent to the photo service.
	 */
	public static final String idKey = "id";
	public static final String ldpiServiceUrl = "http://promo.example/selfpro/photoframe/ldpi_web_services.php";
	public static final String mdpiServiceUrl = "http://promo.example/selfpro/photoframe/mdpi_web_services.php";
	public static final String hdpiServiceUrl = "http://promo.example/selfpro/photoframe/hdpi_web_services.php";
	private static final String prefsName = "funnyPhotoFramePrefs";

	public static boolean isNetworkAvailable(Context context) {
		return AdUtils.isOnline(context);
	}

	/**
	 * 0 when nothing is stored under the key.
	 */
	public static int getPrefInt(String key, Context context) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void setPrefInt(int value, String key, Context context) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
