/*
 * Holds the views of one whitelist row and lets the adapters fill its icon, label, summary and
 * action button. It records the package name it shows, so background tasks can use matchesPackage
 * to check that a recycled holder still shows the app they loaded before updating it.
 */
package com.valdevo.kubattery.function.save.whitelist.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.save.whitelist.util.HighlightUtils;

class AppViewHolder extends RecyclerView.ViewHolder {

    private ImageView icon;
    private TextView label;
    private TextView summary;
    private ImageView actionButton;
    private String packageName;

    /**
     * Inflates item_whitelist_app without a parent and sets the action button image chosen by the
     * adapter, either a delete icon or a checkbox.
     */
    AppViewHolder(ViewGroup parent, int buttonIconRes) {
        super(View.inflate(parent.getContext(), R.layout.item_whitelist_app, null));

        icon = itemView.findViewById(R.id.iv_app_icon);
        label = itemView.findViewById(R.id.tv_app_name);
        summary = itemView.findViewById(R.id.tv_app_summary);
        actionButton = itemView.findViewById(R.id.iv_app_btn);

        actionButton.setImageResource(buttonIconRes);
    }

    void setIcon(Drawable drawable) {
        // A null drawable falls back to the platform's default app icon.
        if (drawable == null) {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        } else {
            icon.setImageDrawable(drawable);
        }
    }

    void setActionListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    void setLabel(CharSequence label) {
        this.label.setText(label);
    }

    void setHighlightedLabel(CharSequence label, String keyword) {
        // Marks matches of keyword in the label through HighlightUtils; label must not be null,
        // because toString is called on it.
        CharSequence hl = HighlightUtils.highlightMatches(label.toString(), keyword);
        this.label.setText(hl);
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Selecting both the row and the button lets their selectors show the checked state.
     */
    void setSelected(boolean selected) {
        itemView.setSelected(selected);
        actionButton.setSelected(selected);
    }

    void setItemClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    void setSummary(CharSequence summary) {
        this.summary.setText(summary);
    }

    /**
     * Equal strings match, and so do two nulls; "a" and null do not match.
     */
    boolean matchesPackage(String pkg) {
        return this.packageName != null && this.packageName.equals(pkg)
                || this.packageName == null && pkg == null;
    }
}
