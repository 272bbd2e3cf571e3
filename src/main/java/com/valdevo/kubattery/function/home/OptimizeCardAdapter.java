/*
 * Drives a RecyclerView of result cards after an optimization run, choosing one of four holders
 * from each item's type: an ad card, a finish card, a four-switch card and single-option cards.
 * Switch and option clicks change device settings through ModeManager or HomeState. They then play
 * a short wobble on the card's time text through animateFloatingText. When that wobble ends, a
 * copy of the text is added to the activity's one-key container and the clicked option ids are
 * mapped to duration slot ids before a ResultCallback hands them to the ResultPanel host. The host
 * also gets footer and item removals, and durations are read from ResultItemManager slots and
 * printed by formatDuration.
 */
package com.valdevo.kubattery.function.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvarix.publisher.AdManager;
import com.cyvarix.publisher.f.DisplayUtil;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Items come from setItems; getItemViewType returns each item's own type field, which
 * onCreateViewHolder maps to a layout and holder.
 */
public class OptimizeCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance and every OptimizeCardHolder share one counter; each
     * option-card bind advances it to cycle the background colors.
     */
    private static int colorIndex = 0;

    private LayoutInflater inflater;
    /**
     * 优化项列表
     */
    public ArrayList<ResultItems.BaseItem> items;
    /**
     * The panel the cards call back into; its activity supplies the inflater, the overlay
     * container and the target of the finish card.
     */
    public ResultPanel host;
    /**
     * Overlay found in the host activity; animateFloatingText adds its floating text copies here
     * when a wobble ends with a callback.
     */
    private ViewGroup oneKeyContainer;

    /**
     * Needs host.activity to be set already, because the inflater and the one-key container are
     * both taken from it here.
     */
    public OptimizeCardAdapter(ResultPanel host) {
        this.host = host;
        inflater = LayoutInflater.from(this.host.activity);
        items = new ArrayList<>();
        oneKeyContainer = this.host.activity.findViewById(R.id.fl_one_key_optimization);
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list are
     * not seen; with isNotify false the caller must notify the adapter itself.
     */
    public void setItems(List<ResultItems.BaseItem> items, boolean isNotify) {
        this.items.clear();
        this.items.addAll(items);
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * A null entry leaves the holder untouched; otherwise the holder is cast to BaseCardHolder,
     * which every holder created in onCreateViewHolder extends.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ResultItems.BaseItem item = items.get(position);
        if (item != null) {
            ((BaseCardHolder) vh).bind(host, item);
        }
    }

    /**
     * Type 1 is an option card, 2 the switch card, 3 the finish card and 4 the ad card; any other
     * type leaves holder as null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View rootView;
        switch (viewType) {
            case 1:
                rootView = inflater.inflate(R.layout.card_optimize_done, viewGroup, false);
                holder = new OptimizeCardHolder(rootView);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.card_optimize_switch, viewGroup, false);
                holder = new SwitchCardHolder(rootView);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.card_optimize_finish, viewGroup, false);
                holder = new FinishCardHolder(rootView);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.card_optimize_ad, viewGroup, false);
                holder = new AdCardHolder(rootView);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * 广告卡相关操作
     */
    private final class AdCardHolder extends BaseCardHolder {
        /**
         * Per holder, so the banner is requested only on the first bind of this holder; later
         * binds of the same recycled holder keep whatever the banner call placed in the view.
         */
        private boolean adShown = false;

        public AdCardHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ResultPanel host, ResultItems.BaseItem item) {
            if (!adShown) {
                adShown = true;
                // The item view itself is the banner's parent, and the string is the placement key
                // handed to AdManager.
                AdManager.getInstance().showBanner((ViewGroup) itemView, "battery_save_native");
            }
        }
    }

    /**
     * 最后一张卡相关操作
     */
    protected final class FinishCardHolder extends BaseCardHolder {
        private Button finishButton;

        public FinishCardHolder(View viewHolder) {
            super(viewHolder);
            finishButton = viewHolder.findViewById(R.id.card_finish);
        }

        /**
         * The click listener is set again on each bind and captures the host activity current at
         * bind time.
         */
        @Override
        public void bind(ResultPanel host, ResultItems.BaseItem item) {
            final Activity activity = host.activity;
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the "opt_done" event, then opens MainActivity with TAB set to 0 and
                    // finishes the current activity so it leaves the back stack.
                    Tracker.getInstance().init(v.getContext(), "opt_done");
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("TAB", 0);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
    }

    /**
     * 中间卡片相关操作
     */
    protected final class SwitchCardHolder extends BaseCardHolder {

        /**
         * The four per-switch tables share one index: 0 bluetooth, 1 sync, 2 data or feedback, 3
         * vibrate or sound; formatTotalTime and the click handlers assume this same order.
         */
        public final int[] switchIconIds = {
                R.id.iv_switch_bluetooth,
                R.id.iv_switch_sync,
                R.id.iv_switch_data,
                R.id.iv_switch_vibrate
        };

        public final int[] switchViewIds = {
                R.id.view_switch_bluetooth,
                R.id.view_switch_sync,
                R.id.view_switch_feedback,
                R.id.view_switch_vibrate
        };

        /**
         * Icon shown while a switch is on; offIconIds gives the icon for the same index while it
         * is off.
         */
        public final int[] onIconIds = {
                R.drawable.img_result_bluetooth,
                R.drawable.img_result_sync,
                R.drawable.img_result_feedback,
                R.drawable.img_result_vibrate
        };

        public final int[] offIconIds = {
                R.drawable.ic_optimized_bluetooth_off,
                R.drawable.ic_optimized_sync_off,
                R.drawable.ic_optimized_data_off,
                R.drawable.ic_optimized_vibrate_off
        };

        /**
         * Snapshot of the switch states taken on the first bind only; later binds leave it as it
         * was, so it keeps what was on when the card first appeared.
         */
        public boolean[] initialStates;
        /**
         * Live on/off state of the four switches, rewritten on each bind from ModeManager and
         * flipped by toggleSwitch or the close-all button.
         */
        public boolean[] switchStates = new boolean[4];

        /**
         * 父宿主
         */
        private ResultPanel host;
        private ImageView[] switchIcons = new ImageView[4];
        private View[] switchViews = new View[4];
        private View.OnClickListener switchClickListener;
        /**
         * Set by the close-all button; after that refreshBluetooth returns at once.
         */
        private boolean closedAll = false;
        /**
         * 底部时长格式化含有 "+ " 或者 "- "
         *
         * @param states 4个开关的状态
         * @return 生成带有时长的显示字符串 例如：  + 1时10分
         */
        private String formatTotalTime(boolean[] states) {
            // 4个开关对应的时长项ID
            int[] slots = new int[]{4, 8, 5, 6};
            // Sums the slot values of the switches that are on, using slot 4, 8, 5 and 6 for
            // switch 0 to 3; for example states {true, false, true, false} add slots 4 and 5.
            int minutes = 0;
            for (int i = 0; i < states.length; i++) {
                if (!states[i])
                    continue;
                minutes += ResultItemManager.getInstance().getSlotMinutes(slots[i]);
            }

            //如果是0分钟返回 已优化
            if (minutes == 0) {
                // With no switch on, or all chosen slots at zero, the footer shows the plain
                // optimized text and not a duration.
                return cardView.getContext().getString(R.string.optimized);
            }
            // The sum is divided by 60 before formatting and always gets the "+ " sign.
            return formatDuration(minutes / 60, "+ ");

        }

        private View cardView;
        private View closeAllButton;
        private TextView timeText;

        /**
         * Looks up the four icons and the four click areas by their id tables, so the view arrays
         * line up with switchStates by index.
         */
        public SwitchCardHolder(View viewHolder) {
            super(viewHolder);
            for (int i = 0; i < 4; i++) {
                switchIcons[i] = viewHolder.findViewById(switchIconIds[i]);
            }

            for (int i = 0; i < 4; i++) {
                switchViews[i] = viewHolder.findViewById(switchViewIds[i]);
            }

            closeAllButton = viewHolder.findViewById(R.id.btn_close_all);
            timeText = viewHolder.findViewById(R.id.tv_switch_time);
            cardView = viewHolder;
        }


        /**
         * 获取调整不同开关的状态，并改变按钮的显示状态
         * @param index 调整index下标对应开关
         * @return true：全部关闭，false：未全部关闭
         */
        private boolean toggleSwitch(int index) {
            //切换当前状态
            boolean isChecked = !switchStates[index];
            // The flip happens in the local state before anything is counted, so the returned flag
            // reflects the new state.
            switchStates[index] = isChecked;
            boolean isAllChecked = true;
            for (int i = 0; i < 4; i++) {
                // Despite its name the flag stays true only when every switch is now off; for
                // example {false, false, true, false} gives false.
                isAllChecked &= (!switchStates[i]);
            }
            // 改变图标
            switchIcons[index].setImageResource(isChecked ? onIconIds[index] : offIconIds[index]);

            // Callers use a true result to remove the host's footer item.
            return isAllChecked;
        }

        /**
         * Maps an icon id from switchIconIds to the matching ModeManager query; index 3 reads the
         * sound setting, and an id not listed here gives false.
         */
        private boolean readSwitchState(ModeManager manager, int viewId) {
            boolean state = false;
            switch (viewId) {
                case R.id.iv_switch_bluetooth:
                    state = manager.isBluetoothEnabled();
                    break;
                case R.id.iv_switch_sync:
                    state = manager.isAutoSyncEnabled();
                    break;
                case R.id.iv_switch_data:
                    state = manager.isMobileDataEnabled();
                    break;
                case R.id.iv_switch_vibrate:
                    state = manager.isSoundOn();
                    break;
            }
            return state;
        }

        /**
         * 逐个 与
         *
         * @param curr 当前状态
         * @param last 上一个状态
         * @return 返回当前状态与上一个状态做与运算的结果（状态优化时使用）
         */
        private boolean[] andStates(boolean[] curr, boolean[] last) {
            // Length comes from initialStates, so both arguments need at least that many entries;
            // each result is true only where both inputs are true.
            boolean[] result = new boolean[initialStates.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = (curr[i] & last[i]);
            }
            return result;
        }

        /**
         * The bluetooth click only asks ModeManager for the change, so this method is where the
         * bluetooth icon and state are flipped and its wobble is played.
         */
        public void refreshBluetooth() {
            if (closedAll) return;
            // 尝试更新
            boolean isAllChecked = toggleSwitch(0);
            // Same footer rule as the other switches: when all four are now off the footer item is
            // removed.
            if (isAllChecked) {
                host.removeFooterItem();
            }

            // Only a switch that was on when the card first appeared gets the floating-time
            // animation; option id 9 maps to slot 4 inside animateFloatingText.
            if (initialStates[0]) {
                animateFloatingText(new int[]{9},
                        switchViews[0],
                        timeText,
                        new SwitchClickCallback(switchStates, initialStates, 0));
            }
        }

        /**
         * Builds the shared click listener once per holder, then on each bind re-reads the four
         * switch states, fixes the first-bind snapshot and rebuilds the close-all listener and
         * footer text.
         */
        @Override
        public void bind(ResultPanel host, ResultItems.BaseItem item) {
            this.host = host;
            // The shared listener is created and attached only once, so rebinding does not stack
            // new listeners; it reads this.host, which each bind replaces.
            if (switchClickListener == null) {
                switchClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index and optionId stay -1 unless the clicked id matches one of the four
                        // switch views.
                        int index = -1;
                        int optionId = -1;
                        ModeManager manager = ModeManager.getInstance();
                        Tracker.getInstance().init(v.getContext(), "opt_switch");
                        switch (v.getId()) {
                            case R.id.view_switch_bluetooth:
                                // 尝试更新
                                manager.setBluetooth(!switchStates[0]);
                                // Bluetooth sets only these ids; toggleSwitch is not called here,
                                // and the check below returns early for option id 9.
                                optionId = 9;
                                index = 0;
                                break;
                            case R.id.view_switch_sync:
                                index = 1;
                                optionId = 12;
                                // 尝试更新
                                boolean isAllChecked = toggleSwitch(index);
                                // After the flip, an all-off result removes the footer item, as in
                                // the other switch branches.
                                if (isAllChecked) {
                                    host.removeFooterItem();
                                }
                                // Applies the new state, read after the flip, to auto-sync.
                                manager.setAutoSync(switchStates[index]);
                                break;
                            case R.id.view_switch_feedback:
                                index = 2;
                                optionId = 10;
                                // 尝试更新
                                isAllChecked = toggleSwitch(index);
                                if (isAllChecked) {
                                    host.removeFooterItem();
                                }
                                // Takes no state argument, so it only flips the haptic setting,
                                // whatever the icon shows.
                                manager.toggleHaptic();
                                break;
                            case R.id.view_switch_vibrate:
                                index = 3;
                                optionId = 11;
                                // 尝试更新
                                isAllChecked = toggleSwitch(index);
                                if (isAllChecked) {
                                    host.removeFooterItem();
                                }
                                // The new sound state is passed straight to setSoundMode.
                                manager.setSoundMode(switchStates[3]);
                                break;
                        }

                        //蓝牙不用播放动画
                        if (!initialStates[index] || optionId == 9)
                            return;

                        // The view is disabled before the animation, so this switch takes no more
                        // clicks until something enables it again.
                        v.setEnabled(false);
                        animateFloatingText(new int[]{optionId},
                                v,
                                timeText, new SwitchClickCallback(switchStates, initialStates, index));
                    }
                };

                // All four click areas share one listener, which tells them apart by view id.
                for (int i = 0; i < 4; i++) {
                    switchViews[i].setOnClickListener(switchClickListener);
                }
            }
            ModeManager modeManager = ModeManager.getInstance();
            // 取得更新
            switchStates[0] = HomeState.getInstance().inactive;
            // All four states, the bluetooth one included, come from ModeManager; each icon is
            // then set to match.
            for (int i = 0; i < 4; i++) {
                boolean state = readSwitchState(modeManager, switchIconIds[i]);
                switchStates[i] = state;
                // 改变图标
                switchIcons[i].setImageResource(state ? onIconIds[i] : offIconIds[i]);
            }

            // Only the first bind takes the snapshot; clone keeps it apart from later changes to
            // switchStates. The footer text at the end of bind is then built from this snapshot.
            if (initialStates == null) {
                initialStates = switchStates.clone();
            }

            // 一键全关按钮
            closeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the card as closed so later bluetooth refreshes do nothing.
                    closedAll = true;
                    // One slot per switch, left at -1 for a switch that was already off or was off
                    // when the card first appeared; -1 maps to no slot later on.
                    int[] slots = new int[4];
                    Arrays.fill(slots, -1);
                    Tracker.getInstance().init(v.getContext(), "opt_switch");
                    ModeManager manager = ModeManager.getInstance();
                    //后续更新底部状态，这里删除
                    host.removeFooterItem();

                    // For example states {true, false, true, true} with snapshot {true, true,
                    // false, true} give slots {9, -1, -1, 11}, which animateFloatingText maps to
                    // {4, -1, -1, 6}.
                    for (int i = 0; i < 4; i++) {
                        //只处理打开的开关
                        if (!switchStates[i]) continue;
                        switch (i) {
                            case 0:
                                manager.setBluetooth(false);
                                if (initialStates[i])
                                    slots[i] = 9;
                                break;
                            case 1:
                                manager.setAutoSync(false);
                                if (initialStates[i])
                                    slots[i] = 12;
                                break;
                            case 2:
                                manager.toggleHaptic();
                                if (initialStates[i])
                                    slots[i] = 10;
                                break;
                            case 3:
                                manager.setSoundMode(false);
                                if (initialStates[i])
                                    slots[i] = 11;
                                break;
                        }
                        // State and icon are set to off here for every switch that was on, even
                        // when its slot stays -1.
                        switchStates[i] = false;
                        switchIcons[i].setImageResource(offIconIds[i]);
                    }


                    // The wobble runs on the whole card, and its callback passes the close-all
                    // button as the source view for the host's optimize animation.
                    animateFloatingText(slots,
                            cardView,
                            timeText, new ResultCallback() {
                                @Override
                                public void onResult(int[] slots, TextView textView, View itemView) {
                                    host.startOptimizeAnimation(closeAllButton, textView, (ViewGroup) itemView, slots);
                                }
                            });
                }
            });

            // 更新底部文字
            timeText.setText(formatTotalTime(initialStates));
        }

        /**
         * 切换开关后调用此类
         */
        class SwitchClickCallback implements ResultCallback {
            /**
             * The constructor copies its first argument into initialStates and its second into
             * switchStates, so initialStates holds the switch states at click time and
             * switchStates the first-bind snapshot.
             */
            private boolean[] initialStates;
            private boolean[] switchStates;
            private int switchIndex;

            /**
             * Both arrays are cloned, so later clicks that change the holder's arrays do not
             * change what this callback sees.
             */
            SwitchClickCallback(boolean[] states, boolean[] initialStates, int switchIndex) {
                this.initialStates = states.clone();
                this.switchStates = initialStates.clone();
                this.switchIndex = switchIndex;
            }

            @Override
            public void onResult(int[] slots, TextView textView, View animateView) {
                // A slot of -1 means no duration, so the host animation is skipped; otherwise the
                // sign is "- " if the switch was on at click time and "+ " if off, and the
                // grandparent of the clicked view is passed as the container.
                if (slots[0] != -1)
                    host.playOptimizeAnimation(animateView,
                                                textView,
                                                ((ViewGroup) animateView.getParent().getParent()),
                                                slots,
                                                initialStates[switchIndex] ?
                                                        formatDuration(ResultItemManager.getInstance().getSlotMinutes(slots[0]) / 60, "- ") :
                                                        formatDuration(ResultItemManager.getInstance().getSlotMinutes(slots[0]) / 60, "+ ")
                                                );

                // The footer counts only switches on both at first bind and at click time;
                // snapshot {true, true, false, true} and current {true, false, false, true} leave
                // slots 4 and 6.
                timeText.setText(formatTotalTime(andStates(switchStates, initialStates)));

            }
        }
    }

    /**
     * 优化项卡片
     */
    protected final class OptimizeCardHolder extends BaseCardHolder implements View.OnClickListener {
        /**
         * 卡片类型
         */
        public int cardType;

        /**
         * 父宿主
         */
        private ResultPanel host;
        /**
         * Card keys 0 to 7 are hotspot, lock, brightness, screen timeout, WiFi, GPS, power-save
         * mode and charge monitor; each table below is indexed in this order.
         */
        private final int[] indices = new int[]{0, 1, 2, 3, 4, 5, 6, 7};

        private final int[] iconIds = new int[]{
                R.drawable.img_result_hotspt,
                R.drawable.img_result_lock,
                R.drawable.img_result_bright,
                R.drawable.img_result_screen,
                R.drawable.img_result_wifi,
                R.drawable.img_result_gps,
                R.drawable.img_result_save,
                R.drawable.img_result_monitor};
        private final int[] titleIds = new int[]{
                R.string.optimized_hotspot_title,
                R.string.optimized_locker_title,
                R.string.optimized_bright_title,
                R.string.optimized_screen_title,
                R.string.optimized_wifi_title,
                R.string.optimized_GPS_title,
                R.string.optimized_general_power_save_title,
                R.string.optimized_charge_monitor_title};
        /**
         * GPS has -1 here, which resolveString turns into an empty description.
         */
        private final int[] descIds = new int[]{
                R.string.optimized_hotspot_desc,
                R.string.optimized_locker_desc,
                R.string.optimized_bright_desc,
                R.string.optimized_screen_desc,
                R.string.optimized_wifi_desc,
                -1,
                R.string.optimized_general_power_save_desc,
                R.string.optimized_charge_monitor_desc
        };

        /**
         * 各卡片对应的时长项ID，-1 表示没有时长
         */
        private final int[] modeIds = new int[]{8, 1, 0, 1, 2, 4, 9, -1};

        /**
         * 按钮文字类型：1 启动/停止，2 调整/恢复，3 确认/恢复，4 开/关
         */
        private final int[] actionKinds = new int[]{4, 1, 3, 2, 4, 4, 1, 1};

        /**
         * 按钮启动提醒语
         */
        private final int[] enableLabels = new int[]{R.string.optimized_enable, R.string.optimized_disable};
        /**
         * 按钮调整提醒语
         */
        private final int[] adjustLabels = new int[]{R.string.optimized_adjust, R.string.optimized_restore};
        /**
         * 按钮确认提醒语
         */
        private final int[] confirmLabels = new int[]{android.R.string.ok, R.string.optimized_restore};
        /**
         * 按钮状态提醒语
         */
        private final int[] statusLabels = new int[]{R.string.mode_status_on, R.string.mode_status_off};

        /**
         * 卡片状态，优化项状态在这里改变
         */
        private boolean[] cardStates = new boolean[]{
                true, true, true, true, HomeState.getInstance().pending,
                HomeState.getInstance().muted, true, true
        };

        /**
         * 底色
         */
        private final int[] backgroundIds = new int[]{
                R.drawable.bg_optimize_card_container_color1,
                R.drawable.bg_optimize_card_container_color2,
                R.drawable.bg_optimize_card_container_color3};

        /**
         * View fields are found once in the constructor and refilled on each bind, as the holder
         * is reused for different card types.
         */
        private LinearLayout container;
        private ImageView icon;
        private TextView timeText;
        private TextView titleText;
        private TextView descText;
        private TextView confirmText;
        private View cardView;
        /**
         * Context of the card view, used for resource strings and for the Tracker and hotspot
         * calls in onClick.
         */
        private Context context2;

        /**
         * Display data for one card type, built from the tables above; active is the card's state
         * when the item was built.
         */
        class CardItem {
            int iconId;
            String title;
            String description;
            String confirmLabel;
            String timeLabel;
            boolean active;

            public CardItem(int iconId, String title, String description, String confirmLabel, String timeLabel, boolean active) {
                this.iconId = iconId;
                this.title = title;
                this.description = description;
                this.confirmLabel = confirmLabel;
                this.timeLabel = timeLabel;
                this.active = active;
            }
        }

        /**
         * Keyed by card type through indices; refreshPowerCards rebuilds only entries 4 and 5.
         */
        private SparseArray<CardItem> cardItems;

        private String formatTimeLabel(int modeId, boolean active) {
            // A slot of -1 gives no duration; otherwise the slot value is divided by 60.
            int minutes = modeId == -1 ? -1 : ResultItemManager.getInstance().getSlotMinutes(modeId) / 60;
            // Active cards show "+ " and inactive ones "- "; an empty string later hides the time
            // text in bind.
            return modeId == -1 ? "" : formatDuration(minutes, active ? "+ " : "- ");
        }


        /**
         * Builds all eight CardItem entries at once, using cardStates as they were when this
         * holder was created.
         */
        public OptimizeCardHolder(View viewHolder) {
            super(viewHolder);
            container = viewHolder.findViewById(R.id.card_optimize_container);
            icon = viewHolder.findViewById(R.id.card_optimize_icon);
            timeText = viewHolder.findViewById(R.id.card_optimize_time);
            titleText = viewHolder.findViewById(R.id.card_title);
            descText = viewHolder.findViewById(R.id.card_desc);
            confirmText = viewHolder.findViewById(R.id.card_confirm);
            cardView = viewHolder;
            context2 = cardView.getContext();
            cardItems = new SparseArray<>();
            for (int i = 0; i < indices.length; i++) {
                cardItems.put(indices[i], new CardItem(
                        iconIds[i],
                        resolveString(titleIds[i]),
                        resolveString(descIds[i]),
                        actionLabel(i),
                        formatTimeLabel(modeIds[i], cardStates[i]),
                        cardStates[i]
                ));
            }
        }

        /**
         * WiFi and GPS follow HomeState.pending and HomeState.muted, so these two entries are
         * rebuilt from fresh values on each bind while the other six keep their constructor
         * values.
         */
        private void refreshPowerCards() {
            cardStates[5] = HomeState.getInstance().muted;
            cardStates[4] = HomeState.getInstance().pending;

            cardItems.put(indices[5], new CardItem(
                    iconIds[5],
                    resolveString(titleIds[5]),
                    resolveString(descIds[5]),
                    actionLabel(5),
                    formatTimeLabel(modeIds[5], cardStates[5]),
                    cardStates[5]
            ));

            cardItems.put(indices[4], new CardItem(
                    iconIds[4],
                    resolveString(titleIds[4]),
                    resolveString(descIds[4]),
                    actionLabel(4),
                    formatTimeLabel(modeIds[4], cardStates[4]),
                    cardStates[4]
            ));
        }

        /**
         * 卡片按钮文本状态
         *
         * @param index 卡片Id
         * @return 对应卡片状态（启动，停止，调整，重置）
         */
        private String actionLabel(int index) {
            // Gives an empty label when no branch matches.
            String status = "";
            // Hotspot, WiFi and GPS take the on/off pair the other way round: a true state shows
            // the off label. For example pending true on card 4 gives the mode_status_off text.
            switch (index) {
                case 0:
                case 4:
                case 5:
                    switch (actionKinds[index]) {
                        case 4:
                            status = resolveString(cardStates[index] ? statusLabels[1] : statusLabels[0]);
                            break;
                    }
                    break;
                // With the current actionKinds table only indices 0, 4 and 5 have kind 4, so this
                // branch meets kinds 1, 2 and 3: lock, save and monitor use enable/disable, screen
                // timeout uses adjust/restore and brightness uses OK/restore.
                default:
                    switch (actionKinds[index]) {
                        case 1:
                            status = resolveString(cardStates[index] ? enableLabels[0] : enableLabels[1]);
                            break;
                        case 2:
                            status = resolveString(cardStates[index] ? adjustLabels[0] : adjustLabels[1]);
                            break;
                        case 3:
                            status = resolveString(cardStates[index] ? confirmLabels[0] : confirmLabels[1]);
                            break;
                        case 4:
                            status = resolveString(cardStates[index] ? statusLabels[0] : statusLabels[1]);
                            break;
                    }
                    break;
            }
            return status;
        }

        /**
         * -1 stands for a missing string in descIds and yields "" instead of a resource lookup.
         */
        private String resolveString(int resId) {
            return resId == -1 ? "" : context2.getString(resId);
        }


        /**
         * Card types go through modeMap, so type 7 maps to -1 and triggers no host animation.
         */
        public void animateCard(int cardType) {
            animateFloatingText(new int[]{cardType}, cardView, timeText, new ResultCallback() {
                @Override
                public void onResult(int[] slots, TextView textView, View itemView) {
                    if (slots[0] != -1)
                        host.startOptimizeAnimation(itemView, textView, (ViewGroup) itemView.getParent().getParent(), slots);
                }
            });
        }


        /**
         * 绑定在这里
         */
        @Override
        public void bind(ResultPanel host, ResultItems.BaseItem item) {
            // A recycled holder may have been disabled or had its time text hidden by an earlier
            // click, so both are reset first.
            cardView.setEnabled(true);
            timeText.setVisibility(View.VISIBLE);
            this.host = host;
            // The item must be an OptionItem; its modeId selects the card type and so the
            // cardItems entry.
            ResultItems.OptionItem optionItem = (ResultItems.OptionItem) item;
            this.cardType = optionItem.modeId;

            // Runs before the entry is read so WiFi and GPS cards show current HomeState values.
            refreshPowerCards();

            // 取得数据
            CardItem bean = cardItems.get(cardType);
            // 背景色
            container.setBackgroundResource(backgroundIds[colorIndex % backgroundIds.length]);
            // The static counter is shared by all option cards, so the color order depends on bind
            // order across the whole list.
            colorIndex += 1;
            // 图标
            icon.setImageResource(bean.iconId);
            // 标题
            titleText.setText(bean.title);
            // 描述，热点卡片需要填入连接数
            String msg = bean.description;
            // The hotspot description is a format string filled with the current connected count.
            if (cardType == 0) {
                msg = String.format(Locale.getDefault(),
                        msg,
                        HomeState.getInstance().connectedCount);
            }
            descText.setText(msg);
            // 开关按钮
            confirmText.setText(bean.confirmLabel);
            // 底下时间
            timeText.setText(bean.timeLabel);

            // Cards with no duration slot, such as the charge monitor, hide the time text
            // entirely.
            if (TextUtils.isEmpty(bean.timeLabel)) {
                timeText.setVisibility(View.GONE);
            }
            // 点击事件
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The card is disabled at once; GPS, hotspot and WiFi enable it again straight away,
            // while the animated branches leave it disabled.
            cardView.setEnabled(false);
            final HomeState manager = HomeState.getInstance();
            String timeEvent = "opt_";

            // GPS
            if (cardType == 5) {
                // GPS only asks HomeState to run the optimization; no animation or item removal
                // follows.
                cardView.setEnabled(true);
                Tracker.getInstance().init(this.context2, timeEvent + "gps");
                manager.runOptimize();

            // 热点
            } else if (cardType == 0) {
                cardView.setEnabled(true);
                Tracker.getInstance().init(this.context2, timeEvent + "hotspot");
                // A false result from toggleHotspot ends the click with no animation and the card
                // left in the list.
                if (!manager.toggleHotspot(context2, false))
                    return;
                // Type 0 maps to slot 8; after the host animation the hotspot card is removed and
                // its time text hidden.
                animateFloatingText(new int[]{cardType}, cardView, timeText, new ResultCallback() {
                    @Override
                    public void onResult(int[] slots, TextView textView, View itemView) {
                        if (slots[0] != -1)
                            host.startOptimizeAnimation(itemView, textView, (ViewGroup) itemView.getParent().getParent(), slots);

                        host.removeItem(cardType);
                        timeText.setVisibility(View.INVISIBLE);
                    }
                });
            // WiFi
            } else if (cardType == 4) {
                Tracker.getInstance().init(this.context2, timeEvent + "wifi");
                // Flips WiFi based on HomeState.pending; the card stays in the list and
                // refreshPowerCards picks up the new value on the next bind.
                manager.setEnabled(!manager.pending);
                cardView.setEnabled(true);
            } else {
                // The setting for lock, screen timeout, brightness, monitor and power-save cards
                // is only changed once the wobble has ended.
                animateFloatingText(new int[]{cardType}, cardView, timeText, new ResultCallback() {
                    @Override
                    public void onResult(int[] slots, TextView textView, View itemView) {
                        if (slots[0] != -1)
                            host.startOptimizeAnimation(itemView, textView, (ViewGroup) itemView.getParent().getParent(), slots);

                        // Lock, screen, monitor and power-save cards are removed from the list
                        // after their change; the brightness card stays and updates its label and
                        // time in place.
                        switch (cardType) {
                            // 锁屏
                            case 1:
                                Tracker.getInstance().init(context2, timeEvent + "clean");
                                manager.toggleLockSave();
                                host.removeItem(cardType);
                                timeText.setVisibility(View.INVISIBLE);
                                break;
                            // 屏幕超时
                            case 3:
                                Tracker.getInstance().init(context2, timeEvent + "screen");
                                // Sets the screen delay to 15000, which is 15 seconds if HomeState
                                // takes milliseconds.
                                manager.setDelay(15000);
                                host.removeItem(cardType);
                                timeText.setVisibility(View.INVISIBLE);
                                break;
                            // 亮度
                            case 2:
                                Tracker.getInstance().init(context2, timeEvent + "brightness");
                                // The card state follows the auto mode read before the change, and
                                // actionLabel then picks OK for true or restore for false.
                                cardStates[2] = manager.autoMode;
                                // Not in auto mode: the limit is set to 20 with the flag true and
                                // the time shows "- " with slot 0's duration.
                                if (!manager.autoMode) {
                                    confirmText.setText(actionLabel(2));
                                    manager.setLimit(20, true);
                                    timeText.setText(formatDuration(ResultItemManager.getInstance().getSlotMinutes(0) / 60, "- "));
                                } else {
                                    // Turns the threshold into a percentage of mode_max_power,
                                    // with 100 as the default; threshold 50 and a stored maximum
                                    // of 200 give 25.
                                    manager.setLimit((int) ((float) manager.threshold / SharedPrefs.getInstance().getInt("mode_max_power", 100) * 100f), false);
                                    // The mode is released only when HomeState reports it ready.
                                    if (manager.ready) manager.releaseMode();
                                    confirmText.setText(actionLabel(2));
                                    timeText.setText(formatDuration(ResultItemManager.getInstance().getSlotMinutes(0) / 60, "+ "));
                                }
                                break;
                            // 充电监控
                            case 7:
                                Tracker.getInstance().init(context2, timeEvent + "monitor");
                                // The charge monitor card has no duration slot, so its time text
                                // was already hidden in bind.
                                manager.toggleChargingReminder();
                                host.removeItem(cardType);
                                break;
                            // 省电模式
                            case 6:
                                Tracker.getInstance().init(context2, timeEvent + "mode");
                                manager.enableMode();
                                host.removeItem(cardType);
                                timeText.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                });
            }
        }

    }

    /**
     * 共用功能
     */
    protected class BaseCardHolder extends RecyclerView.ViewHolder {
        /**
         * Context of the card view, used only to read the hour and minute strings.
         */
        private Context context;
        // 选项ID到时长项ID的映射
        final int[] modeKeys = {0, 1, 2, 3, 4, 5, 6, 7, 9, 11, 10, 12};
        /**
         * Paired by position with modeKeys: option 0 maps to slot 8, 9 to 4, 10 to 5, 11 to 6 and
         * 12 to 8; option 7 maps to -1 and ids not listed fall back to -1 at lookup.
         */
        final int[] modeValues = {8, 1, 0, 1, 2, 2, 9, -1, 4, 6, 5, 8};


        private SparseIntArray modeMap;

        /**
         * Does nothing here; each holder subclass fills it in.
         */
        public void bind(ResultPanel host, ResultItems.BaseItem item) {

        }

        public BaseCardHolder(View viewHolder) {
            super(viewHolder);
            context = viewHolder.getContext();
            modeMap = new SparseIntArray();
            // Builds the option-to-slot lookup once per holder from the two parallel arrays.
            for (int i = 0; i < modeKeys.length; i++) {
                modeMap.put(modeKeys[i], modeValues[i]);
            }
        }

        /**
         * 格式化时间数据
         * 例如 格式化 + 1时10分
         *
         * @param totalMinutes 分钟数
         * @param signPrefix   加号或减号
         * @return 返回格式化字符串
         */
        String formatDuration(int totalMinutes, String signPrefix) {
            // Hour and minute words come from resources, so the text follows the device language.
            String timeMinute = context.getString(R.string.time_minute);
            String timeHour = context.getString(R.string.time_hour);
            //小于1小时展示分钟 例如3分钟
            if (totalMinutes < 60) {
                // Below one hour the count is raised to at least 1, so 0 prints as "1" minute and
                // never "0".
                int min = totalMinutes < 1 ? 1 : totalMinutes;
                return signPrefix + String.format(Locale.getDefault(), "%d " + timeMinute, min);
            } else {
                //大于1小时并且有分钟 例如1时18分
                if (totalMinutes % 60 != 0) {
                    // No spaces in this form: 78 gives 1 hour and 18 minutes as "1" hour "18"
                    // minute with the words in between.
                    return signPrefix + String.format(Locale.getDefault(), "%d" + timeHour + "%d" + timeMinute,
                            totalMinutes / 60,
                            totalMinutes % 60);
                } else {//例如2时
                    // Whole hours drop the minutes: 120 gives "2 " and the hour word.
                    return signPrefix + String.format(Locale.getDefault(), "%d " + timeHour, totalMinutes / 60);
                }
            }
        }

        /**
         * 播放浮动效果
         *
         * @param slots     对应的ID
         * @param itemView  选中的Item
         * @param textView  时间
         * @param callback  播放完成之后调用
         */
        void animateFloatingText(final int[] slots, final View itemView, final TextView textView, final ResultCallback callback) {
            //获取全局位置
            int[] pos = new int[2];
            // Window coordinates are used because the copy goes into the activity's one-key
            // container, not into this card.
            textView.getLocationInWindow(pos);

            //复制原Textview用于展示动画
            final TextView tv = new TextView(itemView.getContext());
            // The copy takes the text, size and a fixed color from the original; pxToSp is needed
            // because getTextSize returns pixels while setTextSize expects sp.
            tv.setText(textView.getText());
            tv.setTextSize(DisplayUtil.pxToSp(textView.getTextSize()));
            tv.setTextColor(itemView.getContext().getResources().getColor(R.color.save_result_ani_text));
            //设置Y 向上展示的距离
            tv.setY(pos[1] - DisplayUtil.dpToPx(24f));
            // The copy starts 24dp above the original and at the same horizontal position.
            tv.setX(pos[0]);

            // One 300 ms linear run from 0 to 1 drives the wobble.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The wobble acts on the original text view; the copy is not animated here.
                    float cur = (float) animation.getAnimatedValue();
                    // First half: scale grows from 1 to 1.2 and rotation from 0 to -22.5 degrees;
                    // at cur 0.25 the scale is 1.1 and the rotation -11.25.
                    if (cur <= 0.5f) {
                        //放大缩小的参数，默认不缩放，即1  放大1.2倍  0.2
                        float scale = 1 + cur / 0.5f * (1.2f - 1f);
                        //X方向的缩放
                        textView.setScaleX(scale);
                        //Y方向的缩放
                        textView.setScaleY(scale);
                        //旋转角度
                        textView.setRotation(cur * -45);
                    } else {
                        //缩小回来
                        float scale = 1 + (1 - cur) / 0.5f * (1.2f - 1f);
                        // Second half mirrors the first, so at cur 1 the scale is back to 1 and
                        // the rotation to 0.
                        textView.setScaleX(scale);
                        textView.setScaleY(scale);
                        textView.setRotation((1 - cur) * -45);
                    }
                }
            });

            // The floating copy is added and the callback called only when the run ends;
            // cancelling only resets the rotation.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //无回调时不添加浮动文字
                    if (callback == null) return;

                    // Added only when a callback exists, so a null callback leaves no copy behind.
                    oneKeyContainer.addView(tv);
                    // Option ids become slot ids one by one, keeping their positions; unknown ids
                    // and -1 become -1.
                    int[] reuslt = new int[slots.length];
                    for (int i = 0; i < slots.length; i++) {
                        reuslt[i] = modeMap.get(slots[i], -1);
                    }
                    // The callback gets the mapped slots, the floating copy and the view the
                    // wobble was started for.
                    callback.onResult(reuslt, tv, itemView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Only rotation is reset on cancel; the scale is left as it was at that
                    // moment.
                    textView.setRotation(0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }

    }

    /**
     * Invoked when a wobble ends; slots are already mapped to duration slot ids, with -1 meaning
     * none.
     */
    interface ResultCallback {
        void onResult(int[] slots, TextView textView, View animateView);
    }
}
