/*
 * Lists power-saving modes in the widget's mode picker and applies the one tapped. Each ModeBean's
 * mode number is also its view type and picks one of three row layouts: built-in modes with icon
 * and percentage, custom modes with a name only, and an add entry that starts the mode editor.
 * Tapping a mode applies it through ModeManager, notifies the ModeChangeListener, posts a
 * ModeChosenEvent on the default EventBus and shows a toast. setModes replaces the whole list.
 */
package com.valdevo.kubattery.function.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.model.ModeChosenEvent;
import com.valdevo.kubattery.util.ToastHelper;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Must be set before any mode row is tapped, since both tap handlers call it directly.
	 */
	private ModeChangeListener listener;

	public void setListener(ModeChangeListener listener) {
		this.listener = listener;
	}

	public interface ModeChangeListener {
		void onModeChanged();
	}

	private List<ModeBean> modes;
	/**
	 * Indexed by mode number. Slot 0 holds 0 so that modes 1 to 4 index their own drawables; only
	 * common rows read this array.
	 */
	private static final int[] modeIcons = new int[]{0,
			R.drawable.img_save_mode_general_selector,
			R.drawable.img_save_mode_prolong_selector,
			R.drawable.img_save_mode_sleep_selector,
			R.drawable.img_save_mode_custom_selector};

	/**
	 * Recomputed on every tap of the add entry and used only within that click.
	 */
	private int customCount;
	private Context context;


	public ModeAdapter(Context context) {
		this.context = context;
	}

	public void setModes(List<ModeBean> modes) {
		this.modes = modes;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// view type is the mode: 4 = custom, 5 = "add" entry, others = built-in modes
		if (viewType == 4) {
			View holderView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_dialog_select_mode_custom, parent, false);
			return new CustomViewHolder(holderView);
		} else if (viewType == 5) {
			View holderView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_dialog_select_mode_add, parent, false);
			return new AddViewHolder(holderView);
		} else {
			View holderView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_dialog_select_mode_common, parent, false);
			return new CommonViewHolder(holderView);
		}
	}

	/**
	 * Returning the mode number means modes 1 to 3 all map to the common layout, while 4 and 5 get
	 * their own.
	 */
	@Override
	public int getItemViewType(int position) {
		ModeBean modeBean = modes.get(position);
		return modeBean.mode;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ModeBean modeBean = modes.get(position);
		final ModeManager manager = ModeManager.getInstance();
		// Common rows are marked current by mode type and custom rows by database id, because
		// several custom modes share mode 4.
		int currentModeType = manager.getModeType();
		if (holder instanceof CommonViewHolder) {
			final CommonViewHolder viewHolder = (CommonViewHolder) holder;
			viewHolder.name.setText(modeBean.name);
			viewHolder.icon.setImageResource(modeIcons[modeBean.mode]);
			if (currentModeType == modeBean.mode) {
				viewHolder.icon.setSelected(true);
			} else {
				viewHolder.icon.setSelected(false);
			}
			// ModeManager.levels holds a fraction per mode, so 0.3 shows as "+30%". The int cast
			// truncates, so 0.255 shows "+25%".
			String percent = String.format(Locale.getDefault(), "+%d%%",
					(int) (ModeManager.levels[modeBean.mode] * 100));
			viewHolder.desc.setText(percent);
			viewHolder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.applyMode(modeBean);
					// Only this row's icon is selected here. Other rows keep their old state until
					// rebound, and the activity's listener closes the screen right after.
					viewHolder.icon.setSelected(true);
					listener.onModeChanged();
					// ModeChosenEvent carries no data. It only signals subscribers that the mode
					// changed.
					EventBus.getDefault().post(new ModeChosenEvent());
					ToastHelper.showToastAt(context,modeBean.name + " " + context.getString(R.string.change_mode_success), Gravity.BOTTOM);
				}
			});
		} else if (holder instanceof AddViewHolder) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The target screen is found only by this action string; "bean" and "from" are
					// the extras passed along with it.
					intent.setAction("app.widget.selectMode.to.save.mode.detail");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Counts the existing custom rows so the new mode's default name is "Custom"
					// plus count+1; two custom modes give "Custom3".
					customCount = 0;
					for (ModeBean bean : modes) {
						if (bean.mode == 4) {
							customCount++;
						}
					}
					intent.putExtra("bean",
							ModeBean.create(4, "Custom" + (customCount +
									1)));
					intent.putExtra("from", 0);
					context.startActivity(intent);
				}
			});
		} else {
			// Any holder that is neither common nor add is treated as a custom row, which is view
			// type 4.
			final CustomViewHolder viewHolder = (CustomViewHolder) holder;
			int currentModeId = manager.getModeId();
			if (modeBean.id == currentModeId) {
				viewHolder.icon.setSelected(true);
			} else {
				viewHolder.icon.setSelected(false);
			}
			viewHolder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					manager.applyMode(modeBean);
					viewHolder.icon.setSelected(true);
					listener.onModeChanged();
					EventBus.getDefault().post(new ModeChosenEvent());
					ToastHelper.showToastAt(context,modeBean.name + " " + context.getString(R.string.change_mode_success), Gravity.BOTTOM);
				}
			});
			viewHolder.name.setText(modeBean.name);
		}
	}


	@Override
	public int getItemCount() {
		// A null or empty list shows no rows.
		return modes != null && modes.size() > 0 ? modes.size() : 0;
	}

	private static class AddViewHolder extends RecyclerView.ViewHolder {
		View root;

		AddViewHolder(View itemView) {
			super(itemView);
			root = itemView;
		}
	}

	private static class CommonViewHolder extends RecyclerView.ViewHolder {
		View root;
		LinearLayout container;
		ImageView icon;
		TextView name;
		TextView desc;

		CommonViewHolder(View itemView) {
			super(itemView);
			root = itemView;
			container = (LinearLayout) root.findViewById(R.id.mode_common_container);
			icon = (ImageView) root.findViewById(R.id.iv_mode_icon);
			name = (TextView) root.findViewById(R.id.tv_mode_name);
			desc = (TextView) root.findViewById(R.id.tv_mode_desc);
		}
	}

	private static class CustomViewHolder extends RecyclerView.ViewHolder {
		View root;
		ImageView icon;
		TextView name;

		CustomViewHolder(View itemView) {
			super(itemView);
			root = itemView;
			icon = (ImageView) root.findViewById(R.id.iv_mode_icon);
			name = (TextView) root.findViewById(R.id.tv_mode_name);
		}
	}
}
