/*
 * Backs the per-app battery usage list: each row shows an app's icon, label, usage percent and a
 * progress bar, and has an action button and a row click. The list is replaced as a whole through
 * setAppInfoList, which redraws every row. The action button opens the system app details screen
 * for that package and shows a toast, and a row click opens RankAppInfoActivity with the
 * RunningAppInfo as an extra.
 */
package com.valdevo.kubattery.function.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 功能耗电列表of应用的适配器
 */
public class RankAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<RunningAppInfo> appInfoList = new ArrayList<>();
	private PackageManager packageManager;
	/**
	 * Held weakly so the adapter does not keep a closed activity alive; the toast is shown only
	 * while the activity is still reachable.
	 */
	private WeakReference<Activity> activityRef;

	public RankAppAdapter(final Activity activity) {
		super();
		this.packageManager = activity.getPackageManager();
		activityRef = new WeakReference<>(activity);
	}

	public AppViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_battery_rank_app, parent, false);
		AppViewHolder viewHolder = new AppViewHolder(itemView);
		return viewHolder;
	}

	public List<RunningAppInfo> getAppInfoList() {
		return appInfoList;
	}

	public void setAppInfoList(List<RunningAppInfo> appInfoList) {
		// Stores the caller's list itself and redraws all rows; null is allowed because
		// getItemCount treats it as empty.
		this.appInfoList = appInfoList;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return appInfoList != null ? appInfoList.size() : 0;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final AppViewHolder viewHolder = (AppViewHolder) holder;
		// The context comes from the row view, so it is valid for colors, strings and starting
		// activities while the row is attached.
		final Context context = viewHolder.iconView.getContext();
		final RunningAppInfo appInfo = appInfoList.get(position);

		// 设置app的图标
		try {
			// Icon loading may throw for a package that is gone; the error is ignored so the rest
			// of the row is still bound.
			Drawable icon = appInfo.applicationInfo.loadIcon(packageManager);
			if (icon != null) {
				viewHolder.iconView.setImageDrawable(icon);
			}
		} catch (Exception ignored) {

		}

		// 设置应用名字
		viewHolder.nameView.setText(appInfo.label);

		// 设置app的耗电百分比
		float percent = appInfo.percent;
		// Shown percent has a floor of 1 and gets a "<" prefix when the raw value is below 1, so
		// 0.3 is shown as "< 1.0%"; color and progress bar use the raw value.
		if (percent < 1) {
			percent = 1;
		}
		// Apps using more than 10 percent are shown in the cost color, all others in the normal
		// color.
		if (appInfo.percent > 10) {
			viewHolder.percentView.setTextColor(ContextCompat.getColor(context,
					R.color.rank_percent_cost));
		} else {
			viewHolder.percentView.setTextColor(ContextCompat.getColor(context,
					R.color.rank_percent_normal));
		}
		String percentText = String.format(Locale.getDefault(),
				appInfo.percent < 1 ? "<%4.1f%%" : "%4.1f%%", percent);
		viewHolder.percentView.setText(percentText);

		// Rounded raw percent, so values below 0.5 give an empty bar.
		viewHolder.progressBar.setProgress(Math.round(appInfo.percent));
		// System apps get a check label instead of stop, though the button opens the same settings
		// screen either way.
		if (appInfo.isSystem) {
			viewHolder.actionButtonText.setText(R.string.rank_action_check);
		} else {
			viewHolder.actionButtonText.setText(R.string.rank_action_stop);
		}

		viewHolder.actionButtonContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Tracker.getInstance().init(context, "rank_list_stop");

				// Reads the list at click time with the position captured at bind time, so the
				// package is taken from whatever list the adapter holds when the button is
				// pressed.
				Uri uri = Uri.parse("package:" + appInfoList.get(position).packageName);
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
				// NEW_TASK is added because the row view's context is used to start the settings
				// screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				view.getContext().startActivity(intent);
				if (activityRef.get() != null) {
					ToastHelper.showToast(activityRef.get(), context.getString(R.string.rank_toast));
				}
			}
		});

		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards the captured position against a list that has become shorter since this
				// row was bound.
				if (position < appInfoList.size()) {
					Tracker.getInstance().init(context, "rank_detail");
					RunningAppInfo appInfo = appInfoList.get(position);
					try {
						Intent intent = new Intent(context, RankAppInfoActivity.class);
						// The extra key must match the one read in RankAppInfoActivity.onCreate.
						intent.putExtra("WhiteListAppInfo", appInfo);
						context.startActivity(intent);
					} catch (Exception ignored) {
					}
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	private class AppViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		ImageView iconView;
		TextView nameView;
		TextView percentView;
		ProgressBar progressBar;
		ViewGroup actionButtonContainer;
		TextView actionButtonText;

		public AppViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
			nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
			percentView = (TextView) itemView.findViewById(R.id.tv_app_percentage);
			progressBar = (ProgressBar) itemView.findViewById(R.id.pg_app_percentage);
			actionButtonContainer = (ViewGroup) itemView.findViewById(R.id.fl_action_button);
			actionButtonText = (TextView) itemView.findViewById(R.id.tv_action_button);
		}
	}
}
