/*
 * Shows the about screen: a version label, links to community pages and a share menu item. The two
 * link rows and the logo all use this activity as their click listener and are dispatched by view
 * id. Seven taps on the logo turn on crash logging and persist that choice. Sharing first checks
 * network availability.
 */
package com.valdevo.kubattery.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.publisher.f.NetworkUtils;
import com.valdevo.battery.core.AppPaths;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.util.CrashLogger;
import com.valdevo.kubattery.util.ToastHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Counts logo taps for this activity instance. Only the count of exactly 7 triggers, so
     * further taps do nothing, and recreating the activity starts again from 0.
     */
    private int clickCount = 0;

    private void shareApp() {
        // With no network, only a bottom toast is shown and no share chooser opens.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastHelper.showToastAt(this, getString(R.string.no_network),
                    Gravity.BOTTOM);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Plain-text share through a chooser, so the user picks the target app each time.
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.valdevo.battery.core&referrer=utm_source%3Dshare%26utm_medium%3Dhyperlink%26utm_campaign%3Dshare");
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent,getString(R.string.share_app)));

        }
    }

    private void setupViews() {
        // version
        TextView appVer = (TextView) findViewById(R.id.tv_app_version);
        try {
            // Reads this app's own package info. Example: versionName "2.1" shows "V2.1". An empty
            // name or a failed lookup leaves the layout's default text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (!TextUtils.isEmpty(versionName)){
                appVer.setText("V" + versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        //Google Community jump
        LinearLayout btnGoogle = (LinearLayout) findViewById(R.id.btn_google);
        //Facebook fan pages jump to
        LinearLayout btnFacebook = (LinearLayout) findViewById(R.id.btn_facebook);
        btnGoogle.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        ImageView logoImageView = (ImageView)findViewById(R.id.iv_logo);
        logoImageView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar t = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(t);
        setupActionBar();
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The share event is tracked before the network check, so it is recorded even when
            // sharing does not happen.
            Tracker.getInstance().init(AboutActivity.this, "about_share");
            shareApp();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_google:{
                // A failure to start the view intent, such as no handler for the link, is
                // swallowed.
                try {
                    Uri uri = Uri.parse("https://plus.google.com/communities/100000000000000000001");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            }
            case R.id.btn_facebook: {
                Intent intent = null;
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(
                            "com.facebook.katana", 0);
                    if (packageInfo != null) {
                        // facebook fan pages
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("fb://page/100000000000001"));
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (null == intent){
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page-100000000000001"));
                    }
                    // Any failure to start the chosen intent is ignored.
                    startActivity(intent);
                } catch (Exception ignored) {
                }
                break;
            }
            case R.id.iv_logo:
                clickCount++;
                // At the seventh tap this opens CrashLogger on the log directory and stores
                // "open_crash_log" so the setting persists.
                if (clickCount == 7) {
                    CrashLogger.getInstance().open(getApplicationContext(), AppPaths.logDir);
                    SharedPrefs.getInstance().putBoolean("open_crash_log", true);
                    Toast.makeText(this, "Crash log opened", Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }
}
