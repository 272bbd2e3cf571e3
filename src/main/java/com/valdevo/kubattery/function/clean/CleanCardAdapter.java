/*
 * Feeds a RecyclerView with the screen shown after a clean. In card mode it shows an ad row at
 * position 0, then one to three action cards, a row of estimated usage times and a finish row; in
 * large mode it shows a single large ad row. setAdMode chooses the mode and, in card mode, loads
 * the ModeManager and BatteryPredictManager that binding needs, so it has to run before card rows
 * are bound. The row count and each row's type come from showLargeAd, modeIndex and advancedCount,
 * so any change to those must be paired with the matching notify call, as setAdvancedCount and the
 * card click do.
 */
package com.valdevo.kubattery.function.clean;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvarix.publisher.AdManager;
import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.cleaner.util.SizeFormatter;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.clean.view.CircleProgressBar;
import com.valdevo.kubattery.function.home.BatteryDetailInfoActivity;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.save.autostartlist.AutoStartOptActivity;
import com.valdevo.kubattery.ui.MainActivity;

import java.util.Locale;

public class CleanCardAdapter extends RecyclerView.Adapter {
    /**
     * Static, so the mode is shared by every adapter instance and by AdHolder.showAd, which reads
     * it when an ad row binds; the constructor logs its current value, which may have been set by
     * an earlier instance.
     */
    private static boolean showLargeAd;
    /**
     * Static like showLargeAd. A nonzero value adds the advanced card at position 2 and raises the
     * row count by one.
     */
    private static int advancedCount;
    /**
     * Indexed by card position. Cards only occupy positions 1 to 3 because position 0 is always
     * the ad row, so bindCard never reads the leading 0 entry.
     */
    private static final int[] cardBackgrounds = new int[]{0,
            R.drawable.bg_optimize_card_container_color1,
            R.drawable.bg_optimize_card_container_color2, R.drawable.bg_optimize_card_container_color3
    };
    private BatteryPredictManager predictManager;
    private Context context;
    /**
     * Copied from ModeManager in setAdMode. While it is 0 the save card is the last card and adds
     * one row; any other value drops that card.
     */
    private int modeIndex;
    /**
     * Block counts of the data partition, filled by refreshStorage; their difference gives the
     * used share on the storage card.
     */
    private long availableBlocks;
    private long totalBlocks;
    /**
     * Formatted sizes from refreshStorage, shown in the storage card's description.
     */
    private String availableSpace;
    private String totalSpace;
    private ModeManager modeManager;

    public CleanCardAdapter(Context context) {
        this.context = context;
        Log.d("ad", showLargeAd + "");
    }

    /**
     * Fills the usage-time row with three estimates from predictManager, each turned into hour and
     * minute text by formatDuration. predictManager is only set by setAdMode(false, ...), so that
     * call must come first. Tapping the row opens BatteryDetailInfoActivity with Start_Page 1.
     */
    private void bindAvailableTime(RecyclerView.ViewHolder holder) {
        AvailableTimeHolder viewHolder = (AvailableTimeHolder) holder;
        String callTime = formatDuration(predictManager.estimateUsage(1));
        String wifiTime = formatDuration(predictManager.estimateUsage(2));
        String videoTime = formatDuration(predictManager.estimateUsage(3));
        viewHolder.callTimeView.setText(callTime);
        viewHolder.wifiTimeView.setText(wifiTime);
        viewHolder.videoTimeView.setText(videoTime);
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BatteryDetailInfoActivity.class);
                intent.putExtra("Start_Page", 1);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Position 1 is always the storage card. Position 2 is the advanced card when advancedCount is
     * nonzero and the save card otherwise. Position 3 exists only with six rows and is the save
     * card. Example with modeIndex 0 and advancedCount 2: six rows, with cards at 1 (storage), 2
     * (advanced) and 3 (save).
     */
    private void bindCard(final RecyclerView.ViewHolder holder, final int position) {
        final SaveCardHolder viewHolder = (SaveCardHolder) holder;
        viewHolder.container.setBackgroundResource(cardBackgrounds[position]);
        if (position == 1) {
            refreshStorage();
            // Used share of the data partition: with 1000 total and 250 available blocks the bar
            // gets 0.75, and the integer division in the text gives 75%.
            float progress = (float) (totalBlocks - availableBlocks) / (float) totalBlocks;
            viewHolder.progressBar.setProgress(progress);
            viewHolder.percentView.setText((totalBlocks - availableBlocks) * 100 / totalBlocks + "%");
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.percentView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setVisibility(View.GONE);
            viewHolder.titleView.setText(R.string.finished_clean);
            viewHolder.descView.setText(context.getString(R.string.total) +
                    " " + totalSpace + "," + availableSpace +
                    " " + context.getString(R.string.available));
        } else {
            // Progress and percent belong only to the storage card; they are hidden here because
            // holders are recycled between positions.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.percentView.setVisibility(View.GONE);
            if (position == 2) {
                if (advancedCount == 0) {
                    bindSaveCard(viewHolder);
                } else {
                    viewHolder.timeView.setVisibility(View.GONE);
                    viewHolder.icon.setImageResource(R.drawable.img_advanced_saving);
                    viewHolder.titleView.setText(R.string.advanced_saving);
                    viewHolder.descView.setText(String.format(Locale.getDefault(),
                            context.getResources().getString(R.string.advanced_saving_desc),
                            advancedCount));
                    viewHolder.confirmView.setText(R.string.rank_action_check);
                }
            } else {
                bindSaveCard(viewHolder);
            }
        }
        // The listener reads getLayoutPosition at tap time instead of the bound position, so it
        // matches the row's place after later inserts or removals.
        viewHolder.cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.getLayoutPosition() == 2 && advancedCount != 0) {
                    Tracker.getInstance().init(context, "clean_card_autostart");
                    context.startActivity(new Intent(context, AutoStartOptActivity.class));
                } else if (modeIndex == 0 &&
                        viewHolder.getLayoutPosition() == getItemCount()-3) {
                    // While modeIndex is 0 the save card is the last card, at count-3. Setting
                    // modeIndex to 1 lowers getItemCount by one (6 to 5 or 5 to 4), so the removal
                    // notice agrees with the new count.
                    modeManager.applyModeType(1);
                    modeIndex = 1;
                    notifyItemRemoved(viewHolder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Sets every view the save card uses, including time visibility and icon, so a holder last
     * used for the advanced card is fully overwritten.
     */
    private void bindSaveCard(SaveCardHolder viewHolder) {
        viewHolder.timeView.setVisibility(View.VISIBLE);
        viewHolder.icon.setImageResource(R.drawable.img_result_save);
        viewHolder.timeView.setText("+5" + context.getResources().getString(R.string.time_minute));
        viewHolder.titleView.setText(R.string.optimized_general_power_save_title);
        viewHolder.descView.setText(R.string.optimized_general_power_save_desc);
        viewHolder.confirmView.setText(R.string.optimized_enable);
    }

    /**
     * Splits fractional hours into whole hours and truncated minutes. 2.5 gives 2 hours 30
     * minutes, 0.75 gives only 45 minutes, and 3.0 gives only 3 hours; 1.999 gives 1 hour 59
     * minutes because both parts are cast down.
     */
    public String formatDuration(double hours) {
        String chinese = "";
        int h = (int) hours;
        int m = (int) ((hours - h) * 60);
        if (h == 0) chinese = m + context.getString(R.string.time_minute);
        else if (m == 0) chinese = h + context.getString(R.string.time_hour);
        else chinese = h + context.getString(R.string.time_hour) + " " +
                m + context.getString(R.string.time_minute);
        return chinese;
    }

    /**
     * Reads block counts for the data directory with StatFs, using the long getters from API 18
     * and the int ones before that. It stores byte sizes formatted with the pattern #0.#. It runs
     * on every bind of the storage card, so the figures are fresh each time that row binds.
     */
    public void refreshStorage() {
        long blockSize, freeSize;
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
            totalBlocks = statFs.getBlockCountLong();
        } else {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
            totalBlocks = statFs.getBlockCount();
        }
        availableSpace = SizeFormatter.formatSize(blockSize * availableBlocks, "#0.#");
        totalSpace = SizeFormatter.formatSize(blockSize * totalBlocks, "#0.#");
    }

    /**
     * Acts only when the value changes. The row count is read before and after the field is
     * updated.
     */
    public void setAdvancedCount(int advancedCount) {
        if (this.advancedCount != advancedCount) {
            int oldCount = getItemCount();
            this.advancedCount = advancedCount;
            // Dropping to zero removes the advanced card at position 2, and rising from zero adds
            // it there. In large mode the single ad row stays.
            if (getItemCount() < oldCount) {
                notifyItemRemoved(2);
            } else if (getItemCount() > oldCount) {
                notifyItemInserted(2);
            } else {
                // The count is unchanged, as when moving between two nonzero values, so position 2
                // is only rebound for its new count text.
                notifyItemChanged(2);
            }
        }
    }

    /**
     * Large mode stores show_ad false and only sets the static flag, with no notify and no manager
     * loading. Card mode stores show_ad true, loads both managers, takes the mode and the advanced
     * count, and rebinds every row.
     */
    public void setAdMode(boolean largeMode, int advancedCount) {
        if (largeMode) {
            showLargeAd = true;
            SharedPrefs.getInstance().putBoolean("show_ad", false);
        } else {
            showLargeAd = false;
            SharedPrefs.getInstance().putBoolean("show_ad", true);
            modeManager = ModeManager.getInstance();
            modeIndex = modeManager.getModeType();
            predictManager = BatteryPredictManager.getInstance();
            this.advancedCount = advancedCount;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 in large mode. Otherwise there are four base rows (ad, storage card, times,
        // finish), plus one for the save card when modeIndex is 0 and one for the advanced card
        // when advancedCount is nonzero, giving 4, 5 or 6.
        return showLargeAd ? 1 : modeIndex == 0 && advancedCount != 0 ? 6 :
                modeIndex!=0&&advancedCount==0?4:5;
    }

    @Override
    public int getItemViewType(int position) {
        // Types: 2 is the ad (position 0, or every row in large mode), 3 the usage times (second
        // to last), 4 the finish row (last), and 1 a card for the rest. With 5 rows that gives 2,
        // 1, 1, 3, 4.
        return position == 0 || showLargeAd ? 2 : position == getItemCount() - 2 ? 3 :
                position == getItemCount() - 1 ? 4 : 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == 1) {
            bindCard(holder, position);
        } else if (viewType == 2) {
            AdHolder viewHolder = (AdHolder) holder;
            viewHolder.showAd();
        } else if (viewType == 3) {
            bindAvailableTime(holder);
        } else if (viewType == 4) {
            // The finish row logs a tracker event and opens MainActivity with TAB 0.
            FinishHolder viewHolder = (FinishHolder) holder;
            viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.getInstance().init(context, "clean_scanned_quit");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("TAB", 0);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 2, 3 or 4 gets a SaveCardHolder, which is what type 1 relies on.
        return viewType == 2 ? new AdHolder(LayoutInflater.from(context)
                .inflate(R.layout.card_optimize_ad, parent, false)) :
                viewType == 3 ? new AvailableTimeHolder(LayoutInflater.from(context)
                        .inflate(R.layout.card_available_time, parent, false)) :
                        viewType == 4 ? new FinishHolder(LayoutInflater.from(context)
                                .inflate(R.layout.card_optimize_finish, parent, false)) :
                                new SaveCardHolder(LayoutInflater.from(context)
                                        .inflate(R.layout.card_optimize_done, parent, false));
    }

    public static class AdHolder extends RecyclerView.ViewHolder {

        public AdHolder(View itemView) {
            super(itemView);
        }

        /**
         * The row's root view is cast to ViewGroup and handed to AdManager as the container. The
         * large slot goes through showBannerWithLayout and the card-mode native slot through
         * showBanner.
         */
        public void showAd() {
            if (showLargeAd) {
                Log.e("fff", "大屏广告");
                AdManager.getInstance().showBannerWithLayout((ViewGroup) itemView,
                        "battery_clean_junk_large",
                        3);

            } else {
                Log.e("fff", "卡片广告");
                AdManager.getInstance().showBanner((ViewGroup) itemView,
                        "battery_clean_junk_native");
            }
        }
    }

    /**
     * Views of card_optimize_done, shared by the storage, advanced and save cards; container takes
     * the background and cardContainer takes the clicks.
     */
    private static class SaveCardHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView timeView;
        TextView titleView;
        TextView descView;
        TextView confirmView;
        CircleProgressBar progressBar;
        TextView percentView;
        LinearLayout cardContainer;

        public SaveCardHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.card_optimize_container);
            this.icon = (ImageView) itemView.findViewById(R.id.card_optimize_icon);
            this.timeView = (TextView) itemView.findViewById(R.id.card_optimize_time);
            this.titleView = (TextView) itemView.findViewById(R.id.card_title);
            this.descView = (TextView) itemView.findViewById(R.id.card_desc);
            this.confirmView = (TextView) itemView.findViewById(R.id.card_confirm);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.clean_pb);
            percentView = (TextView) itemView.findViewById(R.id.clean_percent);
            this.cardContainer = (LinearLayout) itemView.findViewById(R.id.card_container);
        }
    }

    /**
     * Views of card_available_time: three time labels and the clickable container.
     */
    private static class AvailableTimeHolder extends RecyclerView.ViewHolder {
        TextView callTimeView;
        TextView wifiTimeView;
        TextView videoTimeView;
        LinearLayout container;

        public AvailableTimeHolder(View itemView) {
            super(itemView);
            this.callTimeView = (TextView) itemView.findViewById(R.id.save_call_time);
            this.wifiTimeView = (TextView) itemView.findViewById(R.id.save_wifi_time);
            this.videoTimeView = (TextView) itemView.findViewById(R.id.save_video_time);
            container = (LinearLayout) itemView.findViewById(R.id.save_container);
        }
    }

    private static class FinishHolder extends RecyclerView.ViewHolder {
        Button finishButton;

        public FinishHolder(View itemView) {
            super(itemView);
            finishButton = (Button) itemView.findViewById(R.id.card_finish);
        }
    }
}
