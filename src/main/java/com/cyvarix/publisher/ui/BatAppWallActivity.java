/*
 * Shows an app-wall screen listing the native ads held by BatmobiProvider, with a close button
 * that finishes the activity.
 */
package com.cyvarix.publisher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.batmobi.BatNativeAd;
import com.cyvarix.publisher.AppResources;
import com.cyvarix.publisher.batmobi.BatmobiProvider;

public class BatAppWallActivity extends Activity {

    private ListView listView;

    private void setupAppWall(){
        BatNativeAd nativeAd = BatmobiProvider.getInstance().getNativeAd();
        // Only a loaded ad gets an adapter; otherwise the list has no adapter and shows nothing.
        if (nativeAd != null && nativeAd.isAdLoaded()){
            AppWallAdapter adapter = new AppWallAdapter(this, nativeAd);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_bat_app_wall);

        // The list must be looked up before setupAppWall runs, because that method sets its
        // adapter.
        listView = (ListView) findViewById(AppResources.ViewIds.list_appwall);
        setupAppWall();

        findViewById(AppResources.ViewIds.iv_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
