/*
 * Lists apps that can be added to the whitelist and tracks which ones the user ticks. Tapping a
 * row toggles its package name in the selected list, refreshes that row and notifies the host's
 * listener. getSelectedPackages returns the ticked names in the order they were ticked. Selections
 * are kept by name and survive setItems.
 */
package com.valdevo.kubattery.function.save.whitelist.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.save.whitelist.WhitelistManager;

import java.util.LinkedList;
import java.util.List;

public class WhitelistSelectAdapter extends BaseWhitelistAdapter {

    private final List<WhitelistManager.AppEntry> entries = new LinkedList<>();
    private final List<String> selected = new LinkedList<>();

    private View.OnClickListener clickListener;

    private class ToggleClickListener implements View.OnClickListener {
        /**
         * Fixed at bind time; the row's next bind replaces this listener with one for the new
         * position.
         */
        private int pos;

        private ToggleClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            String pkg = getPackageAt(this.pos);

            if (!TextUtils.isEmpty(pkg)) {
                if (selected.contains(pkg)) {
                    selected.remove(pkg);
                } else {
                    selected.add(pkg);
                }

                notifyItemChanged(this.pos);

                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        }
    }

    public WhitelistSelectAdapter() {

    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(parent, R.drawable.ic_autostart_ignore_checkbox);
    }

    @Override
    String getPackageAt(int pos) {
        // Unlike AutoStartIgnoreAdapter, an out-of-range position throws from List.get.
        return this.entries.get(pos).packageName;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void bind(AppViewHolder holder, int pos) {
        super.bind(holder, pos);

        holder.setItemClickListener(new ToggleClickListener(pos));

        String packageName = getPackageAt(pos);
        if (!TextUtils.isEmpty(packageName)) {
            // Rows with an empty name skip this, so such a recycled holder keeps its previous
            // selected state.
            holder.setSelected(this.selected.contains(packageName));
        }
    }

    public void setItems(List<WhitelistManager.AppEntry> entries) {
        this.entries.clear();

        // A null or empty list just clears the rows.
        if (entries != null && entries.size() > 0) {
            this.entries.addAll(entries);
        }

        notifyDataSetChanged();
    }

    public String[] getSelectedPackages() {
        // Returns a fresh array, so callers may change it without touching the selection.
        return this.selected.toArray(new String[this.selected.size()]);
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
