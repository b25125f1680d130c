/*
 * Handles each start request on the IntentService worker thread. It reads a stored counter
 * (writing 0 on first run) and, when online, posts it to the interstitial endpoint and stores the
 * index that comes back. If the advertised package is not installed, it decodes the thumbnail,
 * saves it to a file and publishes the path and package name in the static fields that
 * AdInterstitialLauncher and AdInterstitialActivity read and the activity clears. With the
 * AUTO_LAUNCH action the service shows the interstitial itself once the image is saved. Any
 * exception in the network or parse step ends the request silently.
 */
package com.renvinor.promotion.lib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.renvinor.promotion.lib.util.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Interstitial service to prepare an interstitial image to be shown via activity. This service
 * connect to internet and download the intersitial in background.
 * 
 */
public class AdInterstitialService extends IntentService {
	/**
	 * If this action is set, the interstitial is shown as soon as it has been downloaded
	 */
    public static final String AUTO_LAUNCH = "com.renvinor.AUTO_LAUNCH";

    /**
	 * Path for the downloaded image
	 */
    public static String imagePath;

    /**
	 * Package Name for the downloaded app
	 */
    public static String adPackageName;
    
    
    private static final String fileName = "temp_iad.jpg";
    private static final String folderName = "temp";

    public AdInterstitialService() {
        // The string names the worker thread.
        super("IAdS");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences.Editor prefsEditor;
		SharedPreferences prefs = getSharedPreferences(InterstitialResponse.promotionDB, Context.MODE_PRIVATE);
		int counter = 0;
		prefsEditor = prefs.edit();
		// On first run the key is written as 0, so the first request sends "0".
		if (!prefs.contains(InterstitialResponse.promoInterstitialCounter)) {
			prefsEditor.putInt(InterstitialResponse.promoInterstitialCounter, 0);
			prefsEditor.commit();
		} else {
			counter = prefs.getInt(InterstitialResponse.promoInterstitialCounter, 0);
		}

		if (AdUtils.isOnline(this)) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(InterstitialResponse.JSON_URL);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair(InterstitialResponse.idKey, String.valueOf(counter)));
				httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
				HttpResponse response = client.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				String result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				InterstitialResponse jsonResp = (InterstitialResponse) GsonHelper.parseJson(result, InterstitialResponse.class);
				// A non-numeric index throws here, so the counter is not updated and nothing is
				// downloaded.
				prefsEditor.putInt(InterstitialResponse.promoInterstitialCounter, Integer.parseInt(jsonResp.getIndex()));
				prefsEditor.commit();
				// An installed package gets no interstitial, but the new index is already stored
				// for the next request.
				if (!AdUtils.isInstalled(AdInterstitialService.this, jsonResp.getPackageName())) {
					Bitmap image = AdUtils.decodeBitmap(jsonResp.getThumbnail());
					if (image != null) {
						AdInterstitialService.imagePath = AdUtils.saveBitmap(AdInterstitialService.this, image, folderName, fileName);
						// Recycled once saved; the activity loads the image from the file path,
						// not from this bitmap.
						image.recycle();
						AdInterstitialService.adPackageName = jsonResp.getPackageName();
						// Once the path and package name are set, showInterstitial starts the
						// activity instead of starting this service again.
						if (AdInterstitialService.imagePath != null) {
							String action = intent.getAction();
							if (action != null && action.equalsIgnoreCase(AdInterstitialService.AUTO_LAUNCH)) {
								AdInterstitialLauncher.showInterstitial(this);
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
    }
}
