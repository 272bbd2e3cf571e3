/*
 * Drives the optimization result screen: a one-column card list plus a header showing the extended
 * usable time. initViews must run first, because every other method uses the views and adapter it
 * stores. resetList rebuilds the cards through ResultItemManager and sets the header from
 * HomeState. The other methods then change single cards and shift BatteryMonitor's remaining time
 * by cached slot estimates. Those time changes are applied only once the fly-in animation ends.
 */
package com.valdevo.kubattery.function.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.valdevo.battery.core.battery.BatteryMonitor;
import com.valdevo.kubattery.R;

import java.util.Locale;

public class ResultPanel  {
    private TextView usableTimeText;
    public OneKeyOptimizationActivity activity;
    private AniRecycleView recyclerView;
    private OptimizeCardAdapter adapter;
    private TextView preText;
    private Toolbar toolbar;

    public ResultPanel(OneKeyOptimizationActivity activity) {
        this.activity = activity;
    }

    /**
     * Examples: 45 gives 45 plus the minute unit, 125 gives 2 hours 5 minutes, 120 gives 2 hours,
     * and -90 gives a leading minus then 1 hour 30 minutes.
     */
    private String formatDuration(int minutes) {
        String minuteStr = activity.getString(R.string.time_minute);
        String hourStr = activity.getString(R.string.time_hour);

        String result = "";
        if (minutes < 0) {
            result += "-";
        }

        int absMinutes = Math.abs(minutes);

        if (absMinutes < 60) {
            result += String.format(Locale.getDefault(), "%d" + minuteStr, absMinutes);
        } else if (absMinutes % 60 != 0) {
            result += String.format(Locale.getDefault(), "%d" + hourStr + "%d" + minuteStr, absMinutes / 60, absMinutes % 60);
        } else {
            result += String.format(Locale.getDefault(), "%d" + hourStr, absMinutes / 60);
        }
        return result;
    }

    /**
     * Extra minutes are two per pending app, minus 3 once there are two or more. So 1 app gives 2,
     * 3 give 3 and 5 give 7. The amount is passed to BatteryMonitor multiplied by 60, so 7 becomes
     * 420. If there are no pending apps, or apps were already killed, the adjustment is reset to 0
     * and the header shows the optimized text.
     */
    private void updateExtendState() {
        int pendingCount = HomeState.getInstance().pendingAppCount;
        if (!HomeState.getInstance().appsKilled && pendingCount != 0) {
            int extendMinutes;
            if (pendingCount < 2) {
                extendMinutes = pendingCount * 2;
            } else {
                extendMinutes = pendingCount * 2 - 3;
            }

            BatteryMonitor.getInstance().applyAdjustment(extendMinutes * 60);
            String totalStr = formatDuration(extendMinutes);
            preText.setText(activity.getResources().getString(R.string.opt_result_extend));
            usableTimeText.setText(totalStr);
        } else {
            String optimizedStr = activity.getResources().getString(R.string.optimized);
            preText.setText(optimizedStr);
            usableTimeText.setText("");
            BatteryMonitor.getInstance().applyAdjustment(0);
        }
    }

    public void initViews() {
        recyclerView = (AniRecycleView) activity.findViewById(R.id.rv_optimization_result);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new CleanItemAnimator());

        adapter = new OptimizeCardAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new CleanItemAnimator());

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar_main);

        usableTimeText = (TextView) activity.findViewById(R.id.tv_extend_usable_time);
        preText = (TextView) activity.findViewById(R.id.tv_extend_pre);
    }

    /**
     * The adapter gets the manager's current list without a rebuild. notifyItemRemoved then
     * animates only that one row away. Nothing changes when no card matched.
     */
    public void removeItem(int modeId) {
        ResultItemManager itemManager = ResultItemManager.getInstance();
        int removedIndex = itemManager.removeItemByMode(modeId);
        if (removedIndex != -1) {
            adapter.setItems(itemManager.buildItems(false), false);
            adapter.notifyItemRemoved(removedIndex);
        }
    }

    public void startOptimizeAnimation(View anchor, final TextView animText, final ViewGroup container,
            final int[] modeIds) {
        // The label's current text becomes the sign text, so a label starting with "-" subtracts
        // time when the animation ends.
        playOptimizeAnimation(anchor, animText, container, modeIds, animText.getText().toString());
    }

    public void playOptimizeAnimation(final View anchor, final TextView animText, final ViewGroup container,
            final int[] modeIds, final String signText) {
        // A "0" minutes placeholder keeps the header visible as a target while the label flies
        // toward it.
        if (TextUtils.isEmpty(usableTimeText.getText())) {
            preText.setText(activity.getResources().getString(R.string.opt_result_extend));
            String minuteStr = activity.getString(R.string.time_minute);
            usableTimeText.setText("0 " + minuteStr);
        }

        final int[] destLocation = new int[2];
        // The target point is the header's position in the window, read once before the animation
        // starts.
        preText.getLocationInWindow(destLocation);

        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(700L);

        final float startX = animText.getX();
        final float startY = animText.getY();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                container.removeView(animText);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeView(animText);
                int updatedMinutes = 0;

                // Entries equal to -1 are skipped. The header shows only the value returned by the
                // last adjustRemaining call; if every id is -1, that value stays 0 and the
                // optimized text is shown.
                for (int modeId : modeIds) {
                    if (modeId != -1) {
                        int deltaMinutes = ResultItemManager.getInstance().getSlotMinutes(modeId);
                        if (signText.startsWith("-")) {
                            updatedMinutes = BatteryMonitor.getInstance().adjustRemaining(deltaMinutes, false);
                        } else {
                            updatedMinutes = BatteryMonitor.getInstance().adjustRemaining(deltaMinutes, true);
                        }
                    }
                }

                if (updatedMinutes == 0) {
                    usableTimeText.setText("");
                    preText.setText(activity.getString(R.string.optimized));
                } else {
                    // The value is divided by 60 to give the minutes that formatDuration expects,
                    // so 5400 shows as 1 hour 30 minutes.
                    usableTimeText.setText(formatDuration(updatedMinutes / 60));
                }

                // modeIds must have at least one element. When the first id is 2, the anchor stays
                // disabled.
                if (modeIds[0] != 2) {
                    anchor.setEnabled(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // Position moves linearly from the label's start to the header's window position,
                // with deceleration from the interpolator.
                float x = startX + (destLocation[0] - startX) * progress;
                float y = startY + (destLocation[1] - startY) * progress;
                animText.setX(x);
                animText.setY(y);

                float scale;
                // Scale rises from 1 to 3 at the halfway point and falls back to 1. Progress 0.25
                // gives 2 and 0.75 gives 2.
                if (progress < 0.50F) {
                    scale = 1.0F + 2.0F * progress / 0.5F;
                } else {
                    scale = 1.0F + 2.0F * (1.0F - progress) / 0.5F;
                }

                animText.setScaleX(scale);
                animText.setScaleY(scale);

                float alpha;
                // Full opacity until 0.8, then a linear fade over the last fifth, so 0.9 gives
                // about 0.5.
                if (progress < 0.80F) {
                    alpha = 1.0F;
                } else {
                    alpha = 1.0F - (progress - 0.8F) / 0.19999999F;
                }

                animText.setAlpha(alpha);

                // The header text scales to a peak of 1.5 at progress 0.9 and back to 1 at the
                // end. The divisors are the float widths of the two tenths.
                float textScale;
                if (progress < 0.8F) {
                    textScale = 1.0F;
                } else if (progress < 0.9F) {
                    textScale = 1.0F + (progress - 0.8F) / 0.099999964F * 0.5F;
                } else {
                    textScale = 1.0F + (1.0F - (progress - 0.9F) / 0.100000024F) * 0.5F;
                }

                usableTimeText.setScaleX(textScale);
                usableTimeText.setScaleY(textScale);
            }
        });

        animator.start();
    }

    public void resetList() {
        ResultItemManager itemManager = ResultItemManager.getInstance();
        adapter.setItems(itemManager.buildItems(true), true);
        toolbar.setTitle(activity.getString(R.string.optimization));
        updateExtendState();
    }

    /**
     * Two passes: visible holders whose cardType matches play their card animation, then only the
     * first matching option card in the adapter is marked changed.
     */
    public synchronized void refreshItemByMode(int modeId) {
        int visibleCount = recyclerView.getChildCount();
        for (int i = 0; i < visibleCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof OptimizeCardAdapter.OptimizeCardHolder) {
                OptimizeCardAdapter.OptimizeCardHolder cardHolder = (OptimizeCardAdapter.OptimizeCardHolder) holder;
                if (cardHolder.cardType == modeId) {
                    cardHolder.animateCard(modeId);
                }
            }
        }

        if (adapter.items != null) {
            int itemCount = adapter.items.size();
            for (int i = 0; i < itemCount; i++) {
                if (adapter.items.get(i) instanceof ResultItems.OptionItem
                        && ((ResultItems.OptionItem) adapter.items.get(i)).modeId == modeId) {
                    adapter.notifyItemChanged(i);
                    return;
                }
            }

        }
    }

    public void showList() {
        recyclerView.setVisibility(0);
    }

    public void refreshVisibleHolders() {
        // Only the rows currently attached are walked, so off-screen switch cards are not
        // refreshed here.
        int visibleCount = recyclerView.getChildCount();
        for (int i = 0; i < visibleCount; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof OptimizeCardAdapter.SwitchCardHolder) {
                ((OptimizeCardAdapter.SwitchCardHolder) holder).refreshBluetooth();
            }
        }
    }

    /**
     * Acts on the first option card with modeId 5. Slot 4's estimate is subtracted while muted and
     * added otherwise, and the header is updated from the result. The row is marked changed both
     * before and after that update.
     */
    public synchronized void refreshPowerItem() {
        if (adapter.items != null) {
            int itemCount = adapter.items.size();
            for (int i = 0; i < itemCount; i++) {
                if (adapter.items.get(i) instanceof ResultItems.OptionItem) {
                    if (((ResultItems.OptionItem) adapter.items.get(i)).modeId == 5) {
                        adapter.notifyItemChanged(i);

                        int updatedMinutes;
                        if (HomeState.getInstance().muted) {
                            updatedMinutes = BatteryMonitor.getInstance().adjustRemaining(ResultItemManager.getInstance().getSlotMinutes(4), false);
                        } else {
                            updatedMinutes = BatteryMonitor.getInstance().adjustRemaining(ResultItemManager.getInstance().getSlotMinutes(4), true);
                        }
                        if (updatedMinutes == 0) {
                            preText.setText(activity.getString(R.string.optimized));
                            usableTimeText.setText("");
                        } else {
                            usableTimeText.setText(formatDuration(updatedMinutes / 60));
                            preText.setText(activity.getString(R.string.opt_result_extend));
                        }

                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Removes the first power-saving card at the same index from both the adapter's list and the
     * manager's list, keeping their indexes in step for later removals.
     */
    public void removeFooterItem() {
        if (adapter.items != null) {
            int itemCount = adapter.items.size();
            for (int i = 0; i < itemCount; i++) {
                if (adapter.items.get(i) instanceof ResultItems.PowerSavingItem) {
                    adapter.items.remove(i);
                    ResultItemManager.getInstance().items.remove(i);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }

        }
    }

    /**
     * Removes the option card with modeId 0 from both lists, then adds slot 8's estimate to the
     * remaining time. Only the time text is updated; the header label is left as it is.
     */
    public void removeFirstOptionItem() {
        if (adapter.items != null) {
            int itemCount = adapter.items.size();
            for (int i = 0; i < itemCount; i++) {
                if (adapter.items.get(i) instanceof ResultItems.OptionItem) {
                    if (((ResultItems.OptionItem) adapter.items.get(i)).modeId == 0) {
                        adapter.items.remove(i);
                        ResultItemManager.getInstance().items.remove(i);
                        adapter.notifyItemRemoved(i);

                        int updatedMinutes = BatteryMonitor.getInstance().adjustRemaining(ResultItemManager.getInstance().getSlotMinutes(8), true);
                        usableTimeText.setText(formatDuration(updatedMinutes / 60));
                        break;
                    }
                }
            }

        }
    }
}
