/*
 * Shows the details of one app from the usage list, passed in as a RunningAppInfo extra: icon,
 * label, percent, a time value and two byte counts, plus uninstall and stop buttons. For
 * non-system apps two checkboxes add the package to or remove it from two WhiteListManager lists.
 * Any button press sets RankView.sDirty so the list reloads when it comes back. While started, the
 * page listens on EventBus for package events and closes when its own package is named, and it
 * also closes on resume if the package is stopped.
 */
package com.valdevo.kubattery.function.rank;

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

import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.battery.core.battery.BatteryUtils;
import com.valdevo.battery.core.process.PackageUtils;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.battery.core.process.WhiteListManager;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.model.IntentHolder;
import com.valdevo.kubattery.util.ToastHelper;
import com.valdevo.kubattery.ui.BaseActivity;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 耗电应用详细页面
 */
public class RankAppInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Unit names indexed by how many times formatBytes divided by 1024.
	 */
	public static final String[] SIZE_UNITS = {"Bytes", "KB", "MB", "GB", "TB"};

	private RunningAppInfo appInfo;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		// Both branches send the package name with their tracking event.
		HashMap<String, String> maps = new HashMap<>();
		maps.put("appName", appInfo.packageName);
		if (view.getId() == R.id.btn_uninstall) {
			//卸载
			Tracker.getInstance().init(this, "rank_uninstall", maps);
			Uri packageUri = Uri.parse("package:" + appInfo.packageName);
			Intent uninstall = new Intent();
			uninstall.setAction(Intent.ACTION_DELETE);
			uninstall.setData(packageUri);
			try {
				// Starting the uninstall screen can fail if no activity handles it; the error is
				// only printed.
				startActivity(uninstall);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			//关闭
			Tracker.getInstance().init(this, "rank_stop", maps);
			Uri packageURI = Uri.parse("package:" + appInfo.packageName);
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				view.getContext().startActivity(intent);
				ToastHelper.showToast(this, getString(R.string.rank_toast));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Set after either button so RankFragment.onResume reloads the list.
		RankView.sDirty = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_app_info);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();

		setupStatusBar();

		// Reads the extra stored under the key used by RankAppAdapter; without that extra the
		// views are not bound.
		appInfo = getIntent().getExtras().getParcelable("WhiteListAppInfo");
		if (appInfo != null) {
			bindAppInfo();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(IntentHolder holder) {
		Intent intent = holder.intent;
		// Turns a data string such as "package:<name>" into the bare package name before
		// comparing.
		String packageName = intent.getDataString().replace("package:", "").trim();

		if (TextUtils.equals(packageName, appInfo.packageName)) {
			finish();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the page if the app is now stopped or gone.
		if (PackageUtils.isAppStopped(this, appInfo.packageName)) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so package events are only handled
		// while the page is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/*
	 * 获取格式化的数据单位
	 */
	private String formatBytes(long bytes) {
		int i = 0;
		long beyond = bytes;
		long base = 1;
		// Divides while the value is above 1024, so exactly 1024 stays "1024Bytes". Example: 1536
		// gives beyond 1 and i 1, shown as "1KB"; 3145728 gives i 2, base 1048576, shown as "
		// 3.0MB".
		while (beyond > 1024) {
			beyond = beyond / 1024;
			i++;
			base = base * 1024;
		}
		String left;
		// Bytes and KB are shown as truncated whole numbers; larger units use one decimal computed
		// from the original value.
		if (i < 2) {
			left = String.valueOf(beyond);
		} else {
			left = String.format(Locale.getDefault(), "%4.1f", (double) bytes / base);
		}

		// Caps the index at the last unit, so very large values are labelled TB.
		if (i >= SIZE_UNITS.length) {
			i = SIZE_UNITS.length - 1;
		}
		return left + SIZE_UNITS[i];
	}

	/*
	 * 绑定相关的数据
	 */
	private void bindAppInfo() {

		ImageView iconImageView = (ImageView) findViewById(R.id.iv_app_icon);
		Drawable iconDrawable = appInfo.applicationInfo.loadIcon(getPackageManager());
		iconImageView.setImageDrawable(iconDrawable);

		TextView labelTextView = (TextView) findViewById(R.id.tv_app_name);
		labelTextView.setText(appInfo.label);

		String percentText = String.format(Locale.getDefault(), "%4.1f%%", appInfo.percent);
		((TextView) findViewById(R.id.tv_app_percent)).setText(percentText);
		// The status text is only made visible here, never hidden, since each page binds one app
		// once.
		if (appInfo.percent > 10) {
			// 耗电比例>10%
			findViewById(R.id.tv_app_status).setVisibility(View.VISIBLE);
		}

		Button buttonUninstall = (Button) findViewById(R.id.btn_uninstall);
		if (appInfo.isSystem) {
			// 系统应用不能卸载
			buttonUninstall.setEnabled(false);
		} else {
			buttonUninstall.setOnClickListener(this);
		}

		Button buttonClose = (Button) findViewById(R.id.btn_close);
		if (appInfo.isSystem) {
			buttonClose.setText(getString(R.string.rank_action_check));
		}

		buttonClose.setOnClickListener(this);

		// Integer division by 100 gives the seconds passed to formatDuration; a score of 12345
		// gives 123.
		int runningSec = (appInfo.score / 100);
		((TextView) findViewById(R.id.tv_cpu_time)).setText(BatteryUtils.formatDuration(this,
				runningSec));
		((TextView) findViewById(R.id.tv_data_sent)).setText(formatBytes(appInfo.userTime));
		((TextView) findViewById(R.id.tv_data_received)).setText(formatBytes(appInfo.systemTime));

		// System apps keep the power management section's space but it is not visible, and its
		// checkboxes get no listeners.
		if (appInfo.isSystem) {
			findViewById(R.id.rl_power_manage).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_power_manage).setVisibility(View.INVISIBLE);
		} else {
			CheckBox reminder = (CheckBox) findViewById(R.id.cb_reminder);
			CheckBox ignored = (CheckBox) findViewById(R.id.cb_keep);
			WhiteListManager whiteListManager = WhiteListManager.getInstance();

			// Initial states are set before the listeners are attached, so binding does not write
			// to the lists.
			reminder.setChecked(!whiteListManager.isNoRemindApp(appInfo.packageName));
			ignored.setChecked(whiteListManager.isKeepApp(appInfo.packageName));
			reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					WhiteListManager whiteManager = WhiteListManager.getInstance();
					// Unchecking the reminder adds the package to list 0 and checking removes it,
					// so that list holds apps the user no longer wants reminders for.
					if (!isChecked) {
						whiteManager
								.addToList(RankAppInfoActivity.this,
										0, appInfo.packageName);
					} else {
						whiteManager.removeFromList(RankAppInfoActivity.this,
								0, appInfo.packageName);
					}
				}
			});
			ignored.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					WhiteListManager manager = WhiteListManager.getInstance();
					// List 1 follows the checkbox directly: checked adds the package, unchecked
					// removes it.
					if (!isChecked) {
						manager.removeFromList(RankAppInfoActivity.this,
								1, appInfo.packageName);
					} else {
						manager.addToList(RankAppInfoActivity.this, 1,
								appInfo.packageName);
					}
				}
			});
		}

	}

}
