/*
 * Shows the junk scan and its results in a RecyclerView in two phases. Before setItems, five fixed
 * category rows show titles, icons and live sizes from ScanController with a spinning icon; their
 * views are kept in static arrays so refreshSizes and showCleanFinished can update them without a
 * rebind. After setItems, rows come from the CleanItem list as category headers with a three-state
 * check icon and child rows with their own check box. Taps on header or child check icons update
 * the category state, post a PlaceholderItem on EventBus and rebind all rows.
 */
package com.valdevo.kubattery.function.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevo.battery.core.cache.ScanController;
import com.valdevo.battery.core.cleaner.util.AppInfoUtils;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.clean.model.CleanItem;
import com.valdevo.kubattery.function.clean.data.PlaceholderItem;
import com.valdevo.kubattery.function.clean.util.CleanUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CleanListAdapter extends RecyclerView.Adapter {
    /**
     * Indexed by a header's progress value (0 all checked, 1 partly checked, 2 none checked), so
     * progress must stay within 0 to 2.
     */
    private static final int[] checkIcons = new int[]{
            R.drawable.ic_autostart_ignore_checkbox_on,
            R.drawable.img_clean_unchecked,
            R.drawable.ic_autostart_ignore_checkbox_off,
    };
    /**
     * Icons and titles for the five placeholder rows, indexed by position before data loads; index
     * 4 is the row that showCleanFinished handles alone when appNum is 0.
     */
    private static final int itemIcons[] = new int[]{
            R.drawable.img_cache_junk, R.drawable.img_obsolete_apks,
            R.drawable.img_residual_junk_files, R.drawable.img_ad_cache,
            R.drawable.img_memory_boost
    };
    private static final int itemTitles[] = new int[]{
            R.string.cache_junk, R.string.obsolete_apk,
            R.string.junk_file, R.string.ad_junk,
            R.string.memory_boost
    };
    /**
     * Static, so they outlive rebinding. Slot i holds the last view bound at placeholder position
     * i and stays null until that row binds, hence the null checks.
     */
    private static TextView[] sizeViews = new TextView[5];
    private static ImageView[] scanIcons = new ImageView[5];
    /**
     * Switches every method from the five placeholder rows to the items list; only setItems sets
     * it, and nothing clears it.
     */
    private boolean dataLoaded;
    /**
     * When true, placeholder rows bind with the checked icon and no spinner.
     */
    private boolean scanDone;
    /**
     * True once any placeholder row is bound; gates refreshSizes and showCleanFinished.
     */
    private boolean scanBound;
    private boolean defaultChecked[] = new boolean[]{true, true, true, true, true};
    /**
     * Current header-tap state per category, indexed by CleanItem.category, so categories must be
     * 0 to 4; category 4 starts unchecked.
     */
    private boolean groupChecked[] = new boolean[]{true, true, true, true, false};
    private Context context;
    private ScanController cleanManager;
    private List<CleanItem> items;
    /**
     * One animation instance shared by every spinning scan icon: a full turn around the view's
     * center every 800 ms, linear, repeating until clearAnimation is called.
     */
    private RotateAnimation spinAnimation;

    public CleanListAdapter(Context context) {
        this.context = context;
        spinAnimation = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(800L);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatMode(Animation.RESTART);
        cleanManager = ScanController.getInstance();
        items = new ArrayList<CleanItem>();
    }

    /**
     * Writes ScanController's current size text for each category into the placeholder views bound
     * so far; does nothing before the first bind.
     */
    public void refreshSizes() {
        if (scanBound) {
            for (int i = 0; i < sizeViews.length; i++) {
                if (sizeViews[i] != null)
                    sizeViews[i].setText(cleanManager.formatSize(i));
            }
        }
    }

    /**
     * An appNum of 0 marks only row 4 as finished; any other value marks rows 0 to 3. Each icon's
     * spinner is cleared before the finished image is set.
     */
    public void showCleanFinished(int appNum) {
        if (scanBound) {
            for (int i = 0; i < sizeViews.length; i++) {
                if (appNum == 0) {
                    if (scanIcons[4] != null) {
                        scanIcons[4].clearAnimation();
                        scanIcons[4].setImageResource(R.drawable.img_clean_finish);
                    }
                } else {
                    for(int j=0;j<4;j++) {
                        if (scanIcons[j] == null) continue;
                        scanIcons[j].clearAnimation();
                        scanIcons[j].setImageResource(R.drawable.img_clean_finish);
                    }
                }
            }
        }
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen, although the CleanItem objects are shared. It then leaves placeholder mode and
     * rebinds all rows.
     */
    public void setItems(List<CleanItem> items) {
        dataLoaded = true;
        this.items.clear();
        this.items.addAll(items);
        scanDone = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataLoaded ? items.size() : 5;
    }

    @Override
    public int getItemViewType(int position) {
        if (!dataLoaded) return 0;
        CleanItem item = items.get(position);
        // Headers use the placeholder layout (type 0), visible children the expand layout (1), and
        // hidden children an empty layout (3) that is never filled.
        return item.header ? 0 : item.visible ? 1 : 3;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (!dataLoaded) {
            CleanItemHolder viewHolder = (CleanItemHolder) holder;
            viewHolder.icon.setImageResource(itemIcons[position]);
            viewHolder.nameView.setText(itemTitles[position]);
            viewHolder.sizeView.setText(cleanManager.formatSize(position));
            // Keeps this row's views so refreshSizes and showCleanFinished can reach them later.
            sizeViews[position] = viewHolder.sizeView;
            viewHolder.scanIcon.setImageResource(scanDone ?
                    R.drawable.ic_autostart_ignore_checkbox_on :
                    R.drawable.img_clean_loading);
            scanIcons[position] = viewHolder.scanIcon;
            if (scanDone)
                viewHolder.scanIcon.clearAnimation();
            else
                viewHolder.scanIcon.startAnimation(spinAnimation);
            scanBound = true;
        } else {
            final CleanItem item = items.get(position);
            if (item.header) {
                CleanItemHolder viewHolder = (CleanItemHolder) holder;
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(item.iconRes));
                viewHolder.nameView.setText(item.title);
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Header tap flips the stored flag for the category and passes the new
                        // value to CleanUtils.setCategoryChecked before rebinding.
                        scanDone = true;
                        CleanUtils.setCategoryChecked(items, item.category,
                                !groupChecked[item.category]);
                        groupChecked[item.category] = !groupChecked[item.category];
                        notifyDataSetChanged();
                    }
                });
                viewHolder.sizeView.setText(item.desc);
                viewHolder.scanIcon.setImageResource(checkIcons[item.progress]);
                viewHolder.scanIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All checked (progress 0) passes false and sets progress 2; partly or
                        // none checked (1 or 2) passes true and sets 0. The PlaceholderItem event
                        // tells EventBus subscribers that selection changed.
                        CleanUtils.setCategoryChecked(items, item.category, item.progress != 0);
                        CleanUtils.setCategoryProgress(items, item.category,
                                item.progress == 0 ? 2 : 0);
                        EventBus.getDefault().post(new PlaceholderItem());
                        notifyDataSetChanged();
                    }
                });
            } else if (item.visible) {
                ExpandItemHolder viewHolder = (ExpandItemHolder) holder;
                // Expandable rows try the icon that AppInfoUtils finds for summary and fall back
                // to iconRes when it returns null; other rows use iconRes directly.
                if (!item.expandable) {
                    viewHolder.icon.setImageDrawable(context.getResources().getDrawable(item.iconRes));
                } else {
                    Drawable icon = AppInfoUtils.getAppIcon(context, item.summary);
                    if (icon != null)
                        viewHolder.icon.setImageDrawable(icon);
                    else
                        viewHolder.icon.setImageDrawable(context.getResources().getDrawable(item.iconRes));
                }
                viewHolder.nameView.setText(item.title);
                viewHolder.sizeView.setText(item.desc);
                viewHolder.checkIcon.setImageResource(item.checked ?
                        R.drawable.ic_autostart_ignore_checkbox_on :
                        R.drawable.ic_autostart_ignore_checkbox_off);
                viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggle, then recount. If ScanController lists three items for the
                        // category and two are checked, progress becomes 1; none checked gives 2
                        // and all three give 0. The full count comes from ScanController, not from
                        // this adapter's list.
                        item.checked = !item.checked;
                        // category state: 0 all checked, 1 partly checked, 2 none checked
                        if (CleanUtils.countChecked(items, item.category) == 0)
                            CleanUtils.setCategoryProgress(items, item.category, 2);
                        else if (CleanUtils.countChecked(items, item.category)
                                == cleanManager.getItems(item.category).size())
                            CleanUtils.setCategoryProgress(items, item.category, 0);
                        else
                            CleanUtils.setCategoryProgress(items, item.category, 1);
                        EventBus.getDefault().post(new PlaceholderItem());
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 (placeholders and headers) gets CleanItemHolder, type 3 an EmptyHolder, and any
        // other type an ExpandItemHolder.
        return viewType == 0 ? new CleanItemHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_clean_item, parent, false)) :
                viewType == 3 ? new EmptyHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_clean_no_item, parent, false)) :
                        new ExpandItemHolder(LayoutInflater.from(context)
                                .inflate(R.layout.item_clean_expand_item, parent, false));
    }

    /**
     * Layout for placeholder and header rows; scanIcon shows the spinner before load and the
     * three-state check icon after.
     */
    private static class CleanItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        ImageView scanIcon;
        TextView sizeView;
        RelativeLayout container;

        public CleanItemHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.clean_item_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.clean_item_name);
            this.scanIcon = (ImageView) itemView.findViewById(R.id.clean_scan);
            this.sizeView = (TextView) itemView.findViewById(R.id.clean_item_size);
            this.container = (RelativeLayout) itemView.findViewById(R.id.container);
        }
    }

    /**
     * Layout for visible child rows, with a two-state check box in checkIcon.
     */
    private static class ExpandItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView;
        ImageView checkIcon;
        TextView sizeView;
        RelativeLayout container;

        public ExpandItemHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.clean_item_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.clean_item_name);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.clean_check);
            this.sizeView = (TextView) itemView.findViewById(R.id.clean_item_size);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
        }
    }

    /**
     * Bound to nothing; stands in for hidden child rows.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

}
