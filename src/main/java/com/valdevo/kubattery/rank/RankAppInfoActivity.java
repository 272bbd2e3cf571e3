/*
 * Shows usage details for one app, received as a RunningAppInfo parcelable under "AppInfo". The
 * details are the icon, label, usage percent, CPU time, data sent and received, plus two
 * per-package preference checkboxes. Its buttons open the system uninstall screen or the app's
 * settings page, log an analytics event and set RankState.actionTaken. The screen closes itself
 * once the package is removed. That is detected either by a PackageChangedEvent, delivered on the
 * main thread while the activity is started, or by a check in onResume.
 */
package com.valdevo.kubattery.rank;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.event.PackageChangedEvent;
import com.valdevo.kubattery.battery.TimeFormatter;
import com.valdevo.kubattery.analytics.Analytics;
import com.valdevo.kubattery.util.AppStateChecker;
import com.valdevo.kubattery.util.ToastUtil;
import com.valdevo.kubattery.process.RunningAppInfo;
import com.valdevo.kubattery.ui.BaseActivity;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankAppInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Indexed by how many times formatSize divided by 1024. formatSize caps the index at the last
     * entry.
     */
    public static final String[] sizeUnits = new String[]{"Bytes", "KB", "MB", "GB", "TB"};
    private RunningAppInfo appInfo;

    /**
     * Divides by 1024 while the value exceeds 1024, counting the steps in i and the total divisor
     * in factor. From MB upward it prints the exact quotient with one decimal; below that it
     * prints the truncated integer. The unit follows with no space. Example: 5000000 divides twice
     * (4882, then 4), so i is 2 and factor is 1048576, giving " 4.8MB". 2048 gives "2KB", and
     * exactly 1024 stays "1024Bytes".
     */
    private String formatSize(long sizeInBytes) {
        int i;
        long factor;
        long temp = sizeInBytes;
        for (i = 0, factor = 1; temp > 1024; temp = temp / 1024, i++, factor = factor * 1024)
            ;
        String out;
        if (i >= 2) {
            double dv = ((double) sizeInBytes) / factor;
            out = String.format(Locale.getDefault(), "%4.1f", dv);
        } else {
            out = String.valueOf(temp);
        }
        out += sizeUnits[(i >= sizeUnits.length) ? (sizeUnits.length - 1) : i];
        return out;
    }

    private void bindAppInfo() {
        ImageView appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        Drawable icon = appInfo.applicationInfo.loadIcon(getPackageManager());
        appIcon.setImageDrawable(icon);

        TextView appName = (TextView) findViewById(R.id.tv_app_name);
        appName.setText(appInfo.label);

        String percent = String.format(Locale.getDefault(), "%4.1f%%", appInfo.usagePercent);
        TextView tv_percent = (TextView) findViewById(R.id.tv_app_percent);
        tv_percent.setText(percent);
        // The status view is only made visible above 10 percent. It is never hidden here, so
        // otherwise its visibility comes from the layout.
        if (appInfo.usagePercent > 10) {
            View tv_status = findViewById(R.id.tv_app_status);
            tv_status.setVisibility(View.VISIBLE);
        }

        Button btn_uninstall = (Button) findViewById(R.id.btn_uninstall);
        // For system apps the button is disabled and gets no listener.
        if (appInfo.system) {
            btn_uninstall.setEnabled(false);
        } else {
            btn_uninstall.setOnClickListener(this);
        }

        Button btn_stop = (Button) findViewById(R.id.btn_close);
        // For system apps this button is relabelled but still opens the settings page through
        // onClick.
        if (appInfo.system) {
            btn_stop.setText(getString(R.string.rank_action_check));
        }
        btn_stop.setOnClickListener(this);

        // Integer division by 100 before formatting drops the remainder; for example, 250 becomes
        // 2.
        int cpu_time = appInfo.cpuTicks / 100;
        TextView tv_cpu_time = (TextView) findViewById(R.id.tv_cpu_time);
        tv_cpu_time.setText(TimeFormatter.formatDuration(this, cpu_time));

        TextView tv_sent = (TextView) findViewById(R.id.tv_data_sent);
        tv_sent.setText(formatSize(appInfo.dataSent));
        TextView tv_recv = (TextView) findViewById(R.id.tv_data_received);
        tv_recv.setText(formatSize(appInfo.dataReceived));

        // System apps get no preference controls. INVISIBLE hides both sections but keeps their
        // space in the layout.
        if (appInfo.system) {
            findViewById(R.id.rl_power_manage).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_power_manage).setVisibility(View.INVISIBLE);
        } else {
            CheckBox cb_reminder = (CheckBox) findViewById(R.id.cb_reminder);
            CheckBox cb_keep = (CheckBox) findViewById(R.id.cb_keep);

            RankPreferences preferences = RankPreferences.getInstance();
            if (appInfo.system) {
                cb_reminder.setChecked(preferences.isReminderEnabled(appInfo.packageName));
                cb_keep.setChecked(!preferences.isKeepDisabled(appInfo.packageName));
            } else {
                // For non-system apps the reminder box shows the inverse of the stored disabled
                // flag, while the keep box shows the enabled flag directly.
                cb_reminder.setChecked(!preferences.isReminderDisabled(appInfo.packageName));
                cb_keep.setChecked(preferences.isKeepEnabled(appInfo.packageName));
            }

            cb_reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    RankPreferences preferences = RankPreferences.getInstance();
                    int type = appInfo.system ? 0 : 1;
                    // For non-system apps, unchecking calls enable with type 1 and checking calls
                    // disable, which mirrors the inverted read of the reminder flag.
                    if ((appInfo.system && isChecked) || (!appInfo.system && !isChecked)) {
                        preferences.enable(RankAppInfoActivity.this, type, appInfo.packageName);
                    } else {
                        preferences.disable(RankAppInfoActivity.this, type, appInfo.packageName);
                    }
                }
            });
            cb_keep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    RankPreferences preferences = RankPreferences.getInstance();
                    int type = appInfo.system ? 3 : 2;
                    // For non-system apps, checking calls enable with type 2 and unchecking calls
                    // disable, matching the direct read of the keep flag.
                    if ((appInfo.system && isChecked) || (!appInfo.system && !isChecked)) {
                        preferences.disable(RankAppInfoActivity.this, type, appInfo.packageName);
                    } else {
                        preferences.enable(RankAppInfoActivity.this, type, appInfo.packageName);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both buttons log the package name under "pkg". Any click that is not the uninstall
        // button is treated as the settings action.
        HashMap<String, String> map = new HashMap<>();
        map.put("pkg", appInfo.packageName);
        if (v.getId() == R.id.btn_uninstall) {
            Analytics.getInstance().logEvent(this, "rank_uninstall", map);
            Uri packageURI = Uri.parse("package:" + appInfo.packageName);
            Intent uninstallIntent = new Intent();
            uninstallIntent.setAction(Intent.ACTION_DELETE);
            uninstallIntent.setData(packageURI);
            startActivity(uninstallIntent);
        } else {
            Analytics.getInstance().logEvent(this, "rank_stop", map);
            Uri packageURI = Uri.parse("package:" + appInfo.packageName);
            // Opens the system app details page for this package in a new task and then shows a
            // toast.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(intent);
            ToastUtil.show(this, getString(R.string.rank_toast));
        }
        // Set after either action, regardless of which button was pressed.
        RankState.actionTaken = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_app_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupStatusBar();
        setupActionBar();
        Bundle extras = getIntent().getExtras();
        // getExtras() is not null-checked, so the launching intent must carry extras. If AppInfo
        // is absent, the views stay unbound.
        appInfo = extras.getParcelable("AppInfo");
        if (appInfo != null) {
            bindAppInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageChangedEvent event) {
        String pkg = event.intent.getDataString();
        // The event's data string, with the "package:" prefix removed, is compared with this app's
        // package name. Events for other packages are ignored.
        if (TextUtils.equals(pkg.replace("package:", "").trim(), appInfo.packageName)) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events only arrive between onStart and onStop, so this check catches removals that
        // happened while the activity was stopped.
        if (appInfo != null && AppStateChecker.isAppRemoved(this, appInfo.packageName)) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
