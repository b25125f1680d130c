/*
 * Asks the server for the next promoted app off the main thread and writes the result straight
 * into the owning AdIconView's fields. fetchIcon posts the stored counter, parses the JSON reply
 * into IconResponse and saves the returned index. If the app is already installed it schedules a
 * quick re-fetch; otherwise it downloads the icon and schedules the next fetch after the server's
 * timer. onPostExecute then shows the bitmap on the main thread unless the app was installed.
 * Every path through fetchIcon ends by arming the owner's alarm, which keeps the fetch loop
 * running.
 */
package com.renvinor.promotion.lib.icon;

import android.app.AlarmManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.renvinor.promotion.lib.GsonHelper;
import com.renvinor.promotion.lib.util.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class IconFetchTask extends AsyncTask<Object, Object, Object> {
    private final AdIconView iconView;
    /**
     * Set on the background thread and read in onPostExecute. It stays false when offline or when
     * the fetch fails, so the view's current bitmap, possibly null, is set again.
     */
    private boolean appInstalled;

    public IconFetchTask(AdIconView owner) {
        iconView = owner;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchIcon();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Skipped when the app is installed, so the previous icon stays visible while the
        // one-second retry asks again.
        if (!appInstalled) {
            iconView.imageView.setImageBitmap(iconView.iconBitmap);
            iconView.imageView.invalidate();
        }
    }

    private Boolean fetchIcon() {
        if (!AdUtils.isOnline(iconView.context)) {
            // When offline, the task retries in twenty seconds without contacting the server.
            iconView.alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AdIconView.TWENTY_SECONDS, iconView.alarmIntent);
            return true;
        }

        try {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost(IconResponse.JSON_URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Log.d("check", iconView.counter + "");
            // The current counter goes in the form field "id"; for example, a counter of 3 posts
            // id=3.
            nameValuePairs.add(new BasicNameValuePair(IconResponse.idKey,
                    String.valueOf(iconView.counter)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);

            IconResponse json = (IconResponse) GsonHelper.parseJson(
                    EntityUtils.toString(response.getEntity(), HTTP.UTF_8), IconResponse.class);
            iconView.packageName = json.getPkgName();
            // parseInt throws on a null or non-numeric timer, which the catch turns into a
            // twenty-second retry; packageName is already updated by then.
            iconView.delaySeconds = Integer.parseInt(json.getTimer());

            // The server's index replaces the counter and is committed, so the next request, even
            // from a new view, sends it.
            iconView.counter = Integer.parseInt(json.getIndex());

            iconView.prefsEditor.putInt(IconResponse.promoIconCounter, iconView.counter);
            iconView.prefsEditor.commit();

            appInstalled = AdUtils.isInstalled(iconView.context, iconView.packageName);

            // Installed apps are not shown; a one-second alarm fetches again using the new
            // counter.
            if (appInstalled) {
                iconView.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + AdIconView.ONE_SECOND, iconView.alarmIntent);
                return true;
            }

            iconView.iconBitmap = AdUtils.decodeBitmap(json.getUrl());

            // The multiplication is done in long because ONE_SECOND is a long; a timer of "30"
            // gives 30000 ms.
            iconView.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + iconView.delaySeconds * AdIconView.ONE_SECOND,
                    iconView.alarmIntent);

        } catch (Exception e) {
            // A failed fetch tries again in twenty seconds, as offline does.
            iconView.alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AdIconView.TWENTY_SECONDS, iconView.alarmIntent);
        }
        // onPostExecute ignores this value.
        return true;
    }
}
