/*
 * Hosts two icon-only tabs, one running the photo grid (MainActivity) and one running
 * DownloadActivity, each started by intent inside the tab host. It forwards pause, resume and
 * destroy to an AdHelper created in onCreate.
 */
package com.renvinor.funny.photo.frame;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ads.helper.AdHelper;

public class MainViewActivity extends TabActivity {

    AdHelper adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        TabHost tabHost = getTabHost();

        TabHost.TabSpec liveSpec = tabHost.newTabSpec("Live");
        TabHost.TabSpec downloadSpec = tabHost.newTabSpec("Download");

        // Empty labels leave only the drawable as the tab indicator.
        liveSpec.setIndicator("", getResources().getDrawable(R.drawable.icon_live_tab));
        Intent liveIntent = new Intent(this, MainActivity.class);

        liveSpec.setContent(liveIntent);

        downloadSpec.setIndicator("", getResources().getDrawable(R.drawable.icon_download_tab));
        Intent downloadIntent = new Intent(this, DownloadActivity.class);

        downloadSpec.setContent(downloadIntent);

        // Adding all TabSpec to TabHost
        tabHost.addTab(liveSpec); // Adding live tab
        tabHost.addTab(downloadSpec); // Adding download tab

        // The lifecycle methods below call this helper, so it must exist before onResume runs.
        adManager=new AdHelper(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adManager.destroy();
    }
}
