/*
 * Shows a list of battery rows in a fragment, and an integer argument picks which list: 0 gives
 * the battery information rows and any other value gives the estimated usage-time rows.
 * newInstance stores the type in the argument bundle, and onCreateView reads it back to choose one
 * of two adapters. Both adapters inflate the same row layout and reuse rows through a shared
 * ViewHolder kept in the view tag. Each time a row is bound, they read fresh values from
 * singletons (battery monitor state, prediction manager, shared preferences), so the shown values
 * change only when the list rebinds a row.
 */
package com.valdevo.kubattery.function.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.battery.BatteryState;
import com.valdevo.battery.core.battery.BatteryUtils;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseFragment;

import java.util.Locale;

/**
 * 详细信息
 *
 */
public class DetailInfoFragment extends BaseFragment {
    /**
     * Use this factory instead of the constructor: it puts the type into the arguments bundle,
     * which onCreateView reads back later.
     */
    public static DetailInfoFragment newInstance(int type) {
        DetailInfoFragment fragment = new DetailInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is created.
        if (container == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_detail_info, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list_detail_info);
        // If the bundle lacks the key, the type falls back to 0, which is the information list.
        int type = getArguments().getInt("type", 0);
        if (type == 0) {
            listView.setAdapter(new InfoAdapter());
        } else {
            listView.setAdapter(new UsageAdapter());
        }
        return rootView;
    }

    /**
     * Caches the three child views of a row so that rebinding a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;

        ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.iv_icon);
            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.content = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    /**
     * Six fixed rows: health, full capacity, remaining capacity, temperature, voltage and
     * technology. The row position selects both the resources in the arrays and the case in
     * getView's switch.
     */
    private static class InfoAdapter extends BaseAdapter {
        private static final int[] titleIds = {
                R.string.info_health_status,
                R.string.info_maximum_power,
                R.string.info_current_power,
                R.string.info_battery_temperature,
                R.string.info_battery_voltage,
                R.string.info_battery_technology};
        private static final int[] iconIds = {
                R.drawable.ic_info_health_status,
                R.drawable.ic_info_maximum_power,
                R.drawable.ic_info_current_power,
                R.drawable.ic_info_temperature,
                R.drawable.ic_info_voltage,
                R.drawable.ic_info_technology};
        /**
         * Indexed directly by the health value of the battery state: 2 maps to good, 3 to
         * overheat, 5 to over-voltage and 7 to cold, and every other index from 0 to 7 maps to
         * unknown.
         */
        private static final int[] stateTexts = {
                R.string.battery_health_state_unknown,
                R.string.battery_health_state_unknown,
                R.string.battery_health_state_good,
                R.string.battery_health_state_over_heat,
                R.string.battery_health_state_unknown,
                R.string.battery_health_state_over_voltage,
                R.string.battery_health_state_unknown,
                R.string.battery_health_state_cold
        };
        /**
         * Runs parallel to stateTexts, so both arrays must keep the same length and order; for
         * example, health 3 gives the overheat text in red and health 7 gives the cold text in
         * blue.
         */
        private static final int[] stateColors = {
                R.color.detail_info_content,
                R.color.detail_info_content,
                R.color.detail_info_green,
                R.color.detail_info_red,
                R.color.detail_info_content,
                R.color.detail_info_red,
                R.color.detail_info_content,
                R.color.detail_info_blue
        };

        @Override
        public int getCount() {
            // The row count comes from titleIds, so iconIds needs at least as many entries or
            // getView indexes past its end.
            return titleIds.length;
        }

        /**
         * Rows carry no data object and no stable id; getView builds each row straight from its
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Context context = parent.getContext();
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder stored as the tag; a recycled row returns that holder from its tag
            // instead.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_battery_detail_info, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(iconIds[position]);
            holder.title.setText(titleIds[position]);
            // The state is read at bind time, so each row shows the values from the moment the
            // list asked for it.
            BatteryState state = BatteryMonitor.getInstance().getState();
            String text = "";
            Locale locale = Locale.getDefault();
            // Default color, kept by every row that does not pick its own below.
            int color = ContextCompat.getColor(context, R.color.detail_info_content);
            switch (position) {
                case 0:
                    // Health values of 8 or more have no entry in the tables, so the row keeps
                    // empty text and the default color.
                    if (state.health < stateTexts.length) {
                        text = context.getString(stateTexts[state.health]);
                        color = ContextCompat.getColor(context, stateColors[state.health]);
                    }
                    break;
                case 1:
                    text = String.format(locale, "%1$dmAh", state.capacity);
                    break;
                case 2:
                    // 剩余电量
                    text = String.format(locale, "%1$dmAh", state.remainingCapacity);
                    break;
                case 3:
                    // The 45 threshold is checked on the Celsius value, so it applies whichever
                    // unit is shown.
                    if (state.temperature >= 45) {
                        // 大于等于45度，红色警示
                        color = ContextCompat.getColor(context, R.color.detail_info_red);
                    }
                    // Celsius is used when the preference was never set. %4.1f pads to a width of
                    // four, so 9.5 prints as " 9.5°C".
                    if (SharedPrefs.getInstance().getBoolean("centi_temperature", true)) {
                        text = String.format(locale, "%4.1f°C", state.temperature);
                    } else {
                        // Converts to Fahrenheit before formatting; for example, 30.0 becomes 30 *
                        // 1.8 + 32 = 86.0 and prints as 86.0°F.
                        text = String.format(locale, "%4.1f°F", state.temperature * 1.8d + 32);
                    }
                    break;
                case 4:
                    // Same padded format: 4.2 prints as " 4.2V".
                    text = String.format(locale, "%4.1fV", state.voltage);
                    break;
                case 5:
                    text = state.technology;
                    break;
                default:
                    break;
            }
            holder.content.setText(text);
            holder.content.setTextColor(color);

            return convertView;
        }
    }

    /**
     * Eight usage rows, one per activity such as standby, calls or video, each showing the hours
     * the prediction manager estimates for that activity.
     */
    private static class UsageAdapter extends BaseAdapter {
        private static final int[] titleIds = {
                R.string.item_battery_standby,
                R.string.item_battery_call,
                R.string.item_battery_wifi,
                R.string.item_battery_video,
                R.string.item_battery_game,
                R.string.item_battery_photos,
                R.string.item_battery_music,
                R.string.item_battery_reading};

        private static final int[] iconIds = {
                R.drawable.ic_available_standby,
                R.drawable.ic_available_call,
                R.drawable.ic_available_wifi,
                R.drawable.ic_available_video,
                R.drawable.ic_available_games,
                R.drawable.ic_available_photos,
                R.drawable.ic_available_music,
                R.drawable.ic_available_reading};

        /**
         * Maps a row position to the usage type passed to estimateUsage. The mapping is the
         * identity, so reordering titleIds and iconIds means reordering this table too, or rows
         * get the wrong estimate.
         */
        private static final int[] usageTypes = {0, 1, 2, 3, 4, 5, 6, 7};

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Context context = parent.getContext();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_battery_detail_info, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(iconIds[position]);
            holder.title.setText(titleIds[position]);
            // The estimate is recomputed on every bind and turned into display text by
            // BatteryUtils using the row's context.
            double hours = BatteryPredictManager.getInstance().estimateUsage(usageTypes[position]);
            holder.content.setText(BatteryUtils.formatHours(context, hours));
            return convertView;
        }
    }
}
