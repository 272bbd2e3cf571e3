/*
 * Read-only list for one battery mode. The constructor turns the mode's fields into display
 * strings once, and each row pairs the title and the value at the same index. The row count comes
 * from values, so the titles array needs at least ten entries in the same order.
 */
package com.valdevo.kubattery.mode;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdevo.kubattery.R;

import java.util.Locale;

// Lists the settings of one battery mode, one row per setting, read-only
class ModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String[] titles;
    private final String[] values;
    private final Activity activity;

    ModeAdapter(Context context, Activity activity, BatteryModeBean mode) {
        this.activity = activity;
        titles = context.getResources().getStringArray(R.array.battery_mode_detail_items);
        String on = context.getString(R.string.mode_status_on);
        String off = context.getString(R.string.mode_status_off);
        // The order must match battery_mode_detail_items: status, level range, timeout, then seven
        // on/off switches. For example, levels 20 and 80 give "20% - 80%", and a timeout of 5
        // gives "5 min".
        values = new String[]{mode.enabled ? on : off,
                String.format(Locale.getDefault(), "%d%% - %d%%", mode.minLevel, mode.maxLevel),
                String.format(Locale.getDefault(), "%d min", mode.timeoutMinutes),
                mode.wifiOff ? on : off, mode.bluetoothOff ? on : off, mode.brightnessLow ? on : off,
                mode.autoSync ? on : off, mode.vibrate ? on : off, mode.notify ? on : off,
                mode.lockScreen ? on : off};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The anonymous holder keeps no view references. onBindViewHolder looks up both text views
        // on each bind.
        return new RecyclerView.ViewHolder(activity.getLayoutInflater()
                .inflate(R.layout.item_save_mode_detail, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(titles[position]);
        ((TextView) holder.itemView.findViewById(R.id.tv_content)).setText(values[position]);
    }

    @Override
    public int getItemCount() {
        return values.length;
    }
}
