/*
 * Lists whitelisted package names, and each row has a delete button that takes the app off the
 * whitelist. A click passes the position and the name to removeItem. On a background thread,
 * removeItem checks that the row still holds that name and deletes it from the database. Back on
 * the main thread, it drops the row, shows a toast and calls the host's click listener. The
 * removing flag lets only one removal run at a time.
 */
package com.valdevo.kubattery.function.save.whitelist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.valdevo.kubattery.KuApplication;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.save.whitelist.WhitelistManager;
import com.valdevo.kubattery.function.save.whitelist.util.ThreadUtils;
import com.valdevo.kubattery.util.ToastHelper;

import java.util.LinkedList;
import java.util.List;

public class AutoStartIgnoreAdapter extends BaseWhitelistAdapter {

    private final List<String> packageNames = new LinkedList<>();

    private View.OnClickListener clickListener;

    /**
     * Clicks while a removal is pending are ignored. If pkg is empty, or the list has changed so
     * that pos no longer holds pkg, nothing is deleted.
     */
    private void removeItem(final int pos, final String pkg) {
        if (!this.removing) {
            this.removing = true;
            ThreadUtils.postBackground(new Runnable() {
                @Override
                public void run() {
                    String newPkg = getPackageAt(pos);

                    if (!TextUtils.isEmpty(pkg) && pkg.equals(newPkg)) {
                        WhitelistManager.getInstance().removeFromWhitelist(newPkg);
                        ThreadUtils.postMain(new Runnable() {
                            @Override
                            public void run() {
                                // Removed by index only after the database delete has returned,
                                // on the main thread that the list is read on.
                                packageNames.remove(pos);
                                notifyDataSetChanged();
                                removing = false;

                                Context ctx = KuApplication.getInstance();
                                if (ctx != null) {
                                    ToastHelper.showToastAt(ctx,
                                            ctx.getString(R.string.auto_start_ignore_msg_removed),
                                            Gravity.BOTTOM);
                                }

                                if (clickListener != null) {
                                    // Called with a null view, so the listener must not rely on
                                    // its argument.
                                    clickListener.onClick(null);
                                }
                            }
                        });
                    } else {
                        // Cleared when nothing was removed, so later clicks work again.
                        removing = false;
                    }
                }
            });
        }
    }

    /**
     * Written on both the main thread and the background thread, hence volatile.
     */
    private volatile boolean removing = false;

    public AutoStartIgnoreAdapter() {

    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(parent, R.drawable.ic_autostart_ignore_delete);
    }

    @Override
    String getPackageAt(int pos) {
        // Out-of-range positions give an empty string, which bind and removeItem treat as no
        // package.
        return pos < this.packageNames.size() ? this.packageNames.get(pos) : "";
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void bind(AppViewHolder holder, final int pos) {
        super.bind(holder, pos);

        // The name is captured at bind time so that removeItem can detect that the row moved
        // before the delete ran.
        final String packageName = getPackageAt(pos);

        holder.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(pos, packageName);
            }
        });
    }

    /**
     * Copies the given names, so later changes to the caller's list do not reach the adapter; a
     * null list throws a NullPointerException from addAll.
     */
    public void setItems(List<String> packageNames) {
        this.packageNames.clear();
        this.packageNames.addAll(packageNames);

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.packageNames.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }
}
