/*
 * Provides the shared binding for the whitelist lists: subclasses supply package names by
 * position, and each row is filled from WhitelistManager's cache. A row whose cache entry is
 * incomplete first shows its package name and a default icon, while a background task loads the
 * details and rebinds the row once. A complete row gets its highlighted label and icon at once,
 * and a background task loads its start count. Background results are applied only if the holder
 * still shows the same package.
 */
package com.valdevo.kubattery.function.save.whitelist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.valdevo.kubattery.KuApplication;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.save.whitelist.WhitelistManager;
import com.valdevo.kubattery.function.save.whitelist.util.ThreadUtils;
import com.valdevo.kubattery.util.Logger;

abstract class BaseWhitelistAdapter extends RecyclerView.Adapter {

    private String keyword;

    abstract String getPackageAt(int pos);

    /**
     * Posts the summary update only when the holder still matches, because it may have been
     * recycled for another app during the database read.
     */
    private Runnable createStartTimesTask(final AppViewHolder holder,
                                          final WhitelistManager.AppEntry entry) {
        return new Runnable() {
            @Override
            public void run() {
                WhitelistManager.getInstance().loadStartCount(entry);

                if (holder.matchesPackage(entry.packageName)) {
                    ThreadUtils.postMain(new Runnable() {
                        @Override
                        public void run() {
                            Context ctx = KuApplication.getInstance();
                            if (ctx != null) {
                                Logger.debug("startTimes[" + entry.packageName + "]:" + entry.startTimes);
                                holder.setSummary(ctx.getString(R.string.auto_start_item_sub, entry.startTimes));
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Reads the keyword field when it runs, so a keyword set in the meantime is used in the
     * rebind.
     */
    private Runnable createLoadDetailsTask(final AppViewHolder holder, final String packageName) {
        return new Runnable() {
            @Override
            public void run() {
                WhitelistManager.getInstance().loadAppDetails(packageName);

                if (holder.matchesPackage(packageName)) {
                    // Rebinding with async set to false stops the loop: if the details are still
                    // missing, the placeholder stays and no new load is posted.
                    ThreadUtils.postMain(createBindTask(holder, packageName, keyword, false));
                }
            }
        };
    }

    private Runnable createBindTask(final AppViewHolder holder,
                                    final String packageName,
                                    final String keyword,
                                    final boolean async) {
        return new Runnable() {
            @Override
            public void run() {
                holder.setPackageName(packageName);

                WhitelistManager.AppEntry entry = WhitelistManager.getInstance().getEntry(packageName);
                // An empty label does not count as missing here, so an entry cached with "" as its
                // label is shown as complete.
                if (entry == null || entry.label == null || entry.icon == null) {
                    holder.setLabel(packageName);
                    holder.setSummary(packageName);
                    holder.setIcon(null);

                    if (async) {
                        ThreadUtils.postBackground(createLoadDetailsTask(holder, packageName));
                    }
                } else {
                    ThreadUtils.postBackground(createStartTimesTask(holder, entry));

                    holder.setHighlightedLabel(entry.label, keyword);
                    holder.setIcon(entry.icon);
                }
            }
        };
    }

    public void bind(AppViewHolder holder, final int pos) {
        final String packageName = getPackageAt(pos);

        // Empty names, such as out-of-range positions in AutoStartIgnoreAdapter, leave the holder
        // as it was.
        if (!TextUtils.isEmpty(packageName)) {
            createBindTask(holder, packageName, keyword, true).run();
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((AppViewHolder) holder, position);
    }
}
