/*
 * Shows an ad wall screen: it reads a placement id from the launching intent and, only when one is
 * present, requests native ads for it. The close button is wired whether or not a request was
 * made.
 */
package com.valdevo.publisher.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatmobiLib;
import com.valdevo.publisher.IdRes;
import com.valdevo.publisher.LayoutRes;

//-------------------------------------------------------------------------------------------------------------------
public class BatAppWallActivity extends Activity{
    /**
     * Comes from the "placement_id" intent extra; when it is null or empty, no ad request is made.
     */
    private String placementId;
    ListView appWallList;



//-------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_bat_app_wall);

        appWallList = (ListView) findViewById(IdRes.list_appwall);
        placementId = getIntent().getStringExtra("placement_id");

        // Skipping the load still leaves the layout shown and the close button active, so the
        // screen can be dismissed while empty.
        if(!TextUtils.isEmpty(placementId)) {
            loadAd();
        }

        findViewById(IdRes.iv_close_btn).setOnClickListener(new AppWallCloseListener(BatAppWallActivity.this));
        return;
    }



//-------------------------------------------------------------------------------------------------------------------
    private void loadAd() {

        // Asks for up to 50 native ads in one request, built on the application context. Results
        // go to AppWallAdListener, which is given this activity.
        BatAdBuild.Builder builder = new BatAdBuild.Builder(getApplicationContext(), placementId, BatAdType.NATIVE.getType(), new AppWallAdListener(BatAppWallActivity.this)).setAdsNum(50);
        BatmobiLib.load(builder.build());

    }
}
