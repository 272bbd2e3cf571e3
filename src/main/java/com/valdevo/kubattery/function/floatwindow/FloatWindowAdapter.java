/*
 * Backs the grid with eight fixed toggles. Each toggle is one index into parallel arrays of on
 * icons, off icons and titles, plus a states array filled from ModeManager. refreshStates reads
 * every setting into states and redraws the grid. Binding picks each icon from states, and a click
 * calls the matching ModeManager setter with the opposite value, then flips the local state and
 * icon.
 */
package com.valdevo.kubattery.function.floatwindow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.mode.ModeManager;

/**
 * 悬浮窗管理adapter
 */
public class FloatWindowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * ICONS_ON, ICONS_OFF, TITLES, the states array and the switch cases in onBindViewHolder all
     * share one index order, so an entry must be added or moved in all of them together;
     * getItemCount takes its count from this array.
     */
    private static final int[] ICONS_ON = new int[]{
            R.drawable.ic_float_window_wifi,
            R.drawable.ic_float_window_data,
            R.drawable.ic_float_window_bluetooh,
            R.drawable.ic_float_window_ringtone,
            R.drawable.ic_float_window_bright,
            R.drawable.ic_float_window_sync,
            R.drawable.ic_float_window_location,
            R.drawable.ic_float_window_lock_screen
    };
    private static final int[] ICONS_OFF = new int[]{
            R.drawable.ic_float_window_wifi_off,
            R.drawable.ic_float_window_data_off,
            R.drawable.ic_float_window_bluetooh_off,
            R.drawable.ic_float_window_ringtone_off,
            R.drawable.ic_float_window_bright_off,
            R.drawable.ic_float_window_sync_off,
            R.drawable.ic_float_window_location_off,
            R.drawable.ic_float_window_lock_screen_off
    };
    private static final int[] TITLES = new int[]{
            R.string.mode_wifi,
            R.string.mode_mobile_data,
            R.string.mode_bluetooth,
            R.string.mode_ringtone,
            R.string.mode_screen_brightness,
            R.string.mode_sync,
            R.string.mode_location,
            R.string.mode_auto_rotate
    };
    private ModeManager modeManager = ModeManager.getInstance();
    /**
     * This is null until refreshStates first runs, and onBindViewHolder indexes it directly, so
     * refreshStates must be called before the first bind; the activity does this from onStart.
     */
    private boolean[] states;

    public void refreshStates() {
        // Index 3 reads isVibrateMode and index 4 reads isAutoBrightness, so "on" for those cells
        // means vibrate mode and automatic brightness, matching the setters that the click switch
        // calls for the same indices.
        states = new boolean[]{
                modeManager.isWifiEnabled(),
                modeManager.isMobileDataEnabled(),
                modeManager.isBluetoothEnabled(),
                modeManager.isVibrateMode(),
                modeManager.isAutoBrightness(),
                modeManager.isAutoSyncEnabled(),
                modeManager.isLocationEnabled(),
                modeManager.isAutoRotation()
        };
        // Rebinds every item so each icon reflects the freshly read values.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_float_window, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Example: when states[0] is true the first cell shows ic_float_window_wifi, otherwise
        // ic_float_window_wifi_off.
        itemHolder.icon.setImageResource(states[position] ? ICONS_ON[position] : ICONS_OFF[position]);
        itemHolder.name.setText(TITLES[position]);
        itemHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this holder was bound, and each case passes
                // the inverse of the current local state; for example, states[2] true calls
                // setBluetooth(false).
                switch (position) {
                    case 0:
                        modeManager.setWifiState(!states[position]);
                        break;
                    case 1:
                        modeManager.setMobileData(!states[position]);
                        break;
                    case 2:
                        modeManager.setBluetooth(!states[position]);
                        break;
                    case 3:
                        modeManager.setRingerVibrate(!states[position]);
                        break;
                    case 4:
                        modeManager.setAutoBrightness(!states[position]);
                        break;
                    case 5:
                        modeManager.setAutoSync(!states[position]);
                        break;
                    case 6:
                        // Index 6 only opens the system location settings; the local flip below
                        // still runs, and the value read on the next refreshStates replaces it.
                        modeManager.openLocationSettings();
                        break;
                    case 7:
                        modeManager.setAutoRotation(!states[position]);
                        break;
                }
                // Updates the local copy and the icon directly instead of re-reading ModeManager,
                // so the cell changes at once.
                states[position] = !states[position];
                itemHolder.icon.setImageResource(states[position] ? ICONS_ON[position] : ICONS_OFF[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ICONS_ON.length;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        private ItemViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            name = (TextView) itemView.findViewById(R.id.item_name);
        }
    }
}
