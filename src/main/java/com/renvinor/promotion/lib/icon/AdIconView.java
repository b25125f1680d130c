/*
 * A RelativeLayout holding one ImageView that shows a promoted app's icon and opens that app's
 * Play store page when tapped. On attach it registers IconRefreshReceiver for the same action its
 * alarmIntent broadcasts, then starts an IconFetchTask. The task fills in packageName, iconBitmap,
 * counter and delaySeconds on this view and arms alarmManager, so each alarm triggers another
 * fetch until detach cancels the alarm and unregisters the receiver. The counter is read from and
 * written to shared preferences, so a new view resumes where the last one stopped.
 */
package com.renvinor.promotion.lib.icon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AdIconView extends RelativeLayout implements View.OnClickListener {
    Context context;
    ImageView imageView;
    Bitmap iconBitmap;
    /**
     * Seconds until the next fetch, taken from the server's timer field.
     */
    int delaySeconds;

    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Sent to the server as the request id; starts from the stored value, or 0 when none is saved.
     */
    int counter;

    /**
     * Package of the promoted app; null until a fetch succeeds.
     */
    String packageName;

    static final long ONE_SECOND = 1000;
    static final long TWENTY_SECONDS = 20000;

    /**
     * Bound to this view, so its broadcasts refresh only this view.
     */
    private BroadcastReceiver refreshReceiver = new IconRefreshReceiver(this);

    AlarmManager alarmManager;
    PendingIntent alarmIntent;

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        imageView = new ImageView(this.context);
        imageView.setOnClickListener(this);
        addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The filter in onAttachedToWindow uses the same action string, so the alarm's broadcast
        // reaches refreshReceiver.
        Intent i = new Intent("com.example.wakeywakey");
        alarmIntent = PendingIntent.getBroadcast(this.context, 0, i, 0);

        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        prefs = context.getSharedPreferences(IconResponse.promotionDB, Context.MODE_PRIVATE);
        counter = prefs.getInt(IconResponse.promoIconCounter, 0);
        // The fetch task uses this editor to store the index the server returns.
        prefsEditor = prefs.edit();
    }

    @Override
    public void onClick(View v) {
        // The drawable stays null until a fetched bitmap is set, so a tap before then does
        // nothing.
        if (null != imageView.getDrawable()) {

            // open the app in Google Play store
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Google Play isn't installed - nothing to do
            }
        }
    }

    // Listens and fetches from each attach, as the detach below stops both.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.context.registerReceiver(refreshReceiver, new IntentFilter("com.example.wakeywakey"));

        new IconFetchTask(this).execute();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending alarm, so no further refresh is scheduled for this view.
        alarmManager.cancel(alarmIntent);
        context.unregisterReceiver(refreshReceiver);
        super.onDetachedFromWindow();
    }
}
