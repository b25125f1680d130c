/*
 * Starts a new IconFetchTask for its owning view each time the alarm's broadcast arrives,
 * continuing the refresh cycle the task schedules.
 */
package com.renvinor.promotion.lib.icon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IconRefreshReceiver extends BroadcastReceiver {
    private final AdIconView owner;

    IconRefreshReceiver(AdIconView parent) {
        owner = parent;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        new IconFetchTask(owner).execute();
    }
}
