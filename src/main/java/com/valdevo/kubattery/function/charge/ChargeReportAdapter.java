/*
 * Feeds a `RecyclerView` with a charge-history report built from a map of status values.
 * `setStatusMap` counts how often each status occurs and fills `counts`. Position 0 becomes a
 * summary header and positions 1 to 5 become one row per status. The static tables are indexed by
 * that same row position to pick icons, labels, colours and descriptions. Each row except the
 * first status row can expand a description, and its open state is kept per position in
 * `expanded`.
 */
package com.valdevo.kubattery.function.charge;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdevo.battery.core.battery.NamedValue;
import com.valdevo.kubattery.R;

import java.util.Date;
import java.util.HashMap;

public class ChargeReportAdapter extends RecyclerView.Adapter {
    private static final int[] healthIcons = new int[]{
            R.drawable.ic_very_healthy,
            R.drawable.ic_healthy,
            R.drawable.ic_attention};
    private static final int[] healthLabels = new int[]{
            R.string.very_healthy,
            R.string.healthy,
            R.string.attention};
    private static final int[] healthColors = new int[]{
            R.color.healthy_text_color,
            R.color.regular_text_color,
            R.color.abnormal_text_color};
    /**
     * Indexed by row position like `counts`; slot 0 belongs to the header and is never read.
     */
    private static final int[] descColors = new int[]{
            0,
            R.color.regular_text_color,
            R.color.healthy_text_color,
            R.color.abnormal_text_color,
            R.color.abnormal_text_color,
            R.color.abnormal_text_color};
    /**
     * Row 1 is normal, 2 fully, 3 overcharge, 4 unstable, 5 slow, matching the order in `counts`.
     */
    private static final int[] chargeIcons = new int[]{
            0,
            R.drawable.ic_normal,
            R.drawable.ic_fully,
            R.drawable.ic_overcharge,
            R.drawable.ic_unstable,
            R.drawable.ic_slow};
    private static final int[] chargeLabels = new int[]{
            0,
            R.string.normal_charge,
            R.string.fully_charge,
            R.string.overcharge,
            R.string.unstable_charge,
            R.string.slow_charge};
    /**
     * Rows 0 and 1 have no description; the normal row never shows one.
     */
    private static final int[] chargeDescs = new int[]{
            0,
            0,
            R.string.fully_charge_desc,
            R.string.overcharge_desc,
            R.string.unstable_charge_desc,
            R.string.slow_charge_desc};

    private Context context;
    private HashMap<String, NamedValue> statusMap;
    private int normalCount = 0;
    private int fullCount = 0;
    private int overchargeCount = 0;
    private int unstableCount = 0;
    private int slowCount = 0;
    /**
     * Stays null until a non-null map is set, which keeps the item count at zero.
     */
    private int[] counts;
    private boolean[] expanded = new boolean[]{false, false, false, false, false, false};

    public ChargeReportAdapter(Context context) {
        this.context = context;
    }

    /**
     * Adds each map entry to a status tally. Status 1 counts as normal, 2 as fully charged, 3 as
     * overcharged, 5 as unstable and 4 as slow. It then places the tallies at the row positions
     * used by the tables, with a zero at slot 0 for the header.
     */
    private void countStatuses() {
        if (statusMap != null) {
            for (NamedValue value : statusMap.values()) {
                if (value.value == 1) {
                    normalCount += 1;
                } else if (value.value == 2) {
                    fullCount += 1;
                } else if (value.value == 3) {
                    overchargeCount += 1;
                } else if (value.value == 5) {
                    unstableCount += 1;
                } else if (value.value == 4) {
                    slowCount += 1;
                }
            }
            counts = new int[]{
                    0,
                    normalCount,
                    fullCount,
                    overchargeCount,
                    unstableCount,
                    slowCount};
        }
    }

    /**
     * Counts the new map before notifying, so a rebind already sees the new `counts` and header
     * totals.
     */
    public void setStatusMap(HashMap<String, NamedValue> report) {
        statusMap = report;
        countStatuses();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Six items (one header and five status rows) once data is set.
        return counts == null ? 0 : counts.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position uses the header layout; all others share the status-row layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            ResultViewHolder report = (ResultViewHolder) holder;
            // All entries fully charged gives the top rating. Only full and normal entries gives
            // the middle one, and anything else gives the warning. An empty map matches the first
            // test, since 0 equals size 0.
            if (fullCount == statusMap.size()) {
                report.statusIcon.setImageResource(healthIcons[0]);
                report.descriptionText.setText(healthLabels[0]);
                report.descriptionText.setTextColor(ContextCompat.getColor(context, healthColors[0]));
            } else if (fullCount + normalCount == statusMap.size()) {
                report.statusIcon.setImageResource(healthIcons[1]);
                report.descriptionText.setText(healthLabels[1]);
                report.descriptionText.setTextColor(ContextCompat.getColor(context, healthColors[1]));
            } else {
                report.statusIcon.setImageResource(healthIcons[2]);
                report.descriptionText.setText(healthLabels[2]);
                report.descriptionText.setTextColor(ContextCompat.getColor(context, healthColors[2]));
            }
            // Shows the period from the 1st of the current month to today; March 14 becomes
            // "3.1-3.14" after the localized period label.
            Date date = new Date();
            String month = DateFormat.format("M", date).toString();
            String day = DateFormat.format("M.d", date).toString();
            report.periodText.setText(context.getResources().getString(R.string.period) + ":" + month + ".1-" + day);
        } else {
            final ChargeItemViewHolder itemView = (ChargeItemViewHolder) holder;
            // The normal row hides its arrow and gets no click listener, so it can never expand.
            if (position == 1) {
                itemView.arrowView.setVisibility(View.INVISIBLE);
                itemView.iconView.setImageResource(chargeIcons[position]);
                itemView.nameText.setText(chargeLabels[position]);
                itemView.countText.setText(counts[position] + "");
                itemView.countText.setTextColor(ContextCompat.getColor(context, descColors[position]));
            } else {
                itemView.iconView.setImageResource(chargeIcons[position]);
                itemView.nameText.setText(chargeLabels[position]);
                itemView.countText.setText(counts[position] + "");
                itemView.countText.setTextColor(ContextCompat.getColor(context, descColors[position]));
                itemView.descText.setText(chargeDescs[position]);
                // Each click flips the description's visibility and rotates the arrow, storing the
                // new open state under this position.
                itemView.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.descLayout.setVisibility(expanded[position] ? View.GONE : View.VISIBLE);
                        expanded[position] = animateArrow(itemView.arrowView, expanded[position]);
                    }
                });
            }
        }
    }

    /**
     * Turns the arrow half a turn over 50ms: 0 to 180 degrees when opening, -180 to 0 when
     * closing. It returns the flipped state for the caller to store.
     */
    private boolean animateArrow(View arrow, boolean expanded) {
        ObjectAnimator a1;
        if (expanded) {
            a1 = ObjectAnimator.ofFloat(arrow, "rotation", -180F, 0F);
        } else {
            a1 = ObjectAnimator.ofFloat(arrow, "rotation", 0F, 180F);
        }
        a1.setDuration(50L);
        a1.start();
        return !expanded;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // View type 0 inflates the header layout; type 1 inflates a status row.
        return type == 0 ?
                new ResultViewHolder(LayoutInflater.from(context).inflate(R.layout.item_battery_charge_report_result, parent, false)) :
                new ChargeItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_battery_charge_report, parent, false));
    }

    private static class ResultViewHolder extends RecyclerView.ViewHolder {
        ImageView statusIcon;
        TextView descriptionText;
        TextView periodText;

        private ResultViewHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_charge_report_status);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_charge_report_description);
            periodText = (TextView) itemView.findViewById(R.id.iv_charge_report_period);
        }
    }

    private static class ChargeItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView iconView;
        ImageView arrowView;
        TextView countText;
        TextView nameText;
        LinearLayout descLayout;
        TextView descText;

        private ChargeItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.different_charge);
            iconView = (ImageView) itemView.findViewById(R.id.iv_different_charge_icon);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_show_description);
            countText = (TextView) itemView.findViewById(R.id.tv_different_charge_number_count);
            nameText = (TextView) itemView.findViewById(R.id.tv_different_charge_name);
            descLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_charge_description);
            descText = (TextView) itemView.findViewById(R.id.tv_different_charge_description);
        }
    }
}
