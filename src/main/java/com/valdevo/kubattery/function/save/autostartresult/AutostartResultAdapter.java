/*
 * Shows the result cards in a RecyclerView. Each item's kind is its view type, and
 * createCardHolder maps kinds 0 to 4 to kill-app, done, remaining-time, finish and ad holders.
 * bindViewHolder hands each holder its item and the activity's controller. Done cards use
 * BaseCardHolder's cardTypes and cardValues tables to pick their text and time line. Their click
 * either switches the power mode or starts the floating window service, then asks the controller
 * to remove the card, in the power-mode case only after a short text animation.
 */
package com.valdevo.kubattery.function.save.autostartresult;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.valdevo.battery.core.battery.BatteryPredictManager;
import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.floatwindow.FloatingWindowService;
import com.valdevo.kubattery.function.home.BatteryDetailInfoActivity;
import com.valdevo.kubattery.function.home.ResultItemManager;
import com.valdevo.kubattery.function.mode.ModeManager;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.function.save.autostartresult.ResultTypes.TypeBase;
import com.valdevo.kubattery.function.save.autostartresult.ResultTypes.TypeOne;
import com.valdevo.kubattery.ui.MainActivity;
import com.valdevo.kubattery.util.DateUtils;
import com.valdevo.kubattery.util.UsageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutostartResultAdapter extends RecyclerView.Adapter {
    public ArrayList<TypeBase> items;

    /**
     * Static, so every done card in every adapter shares one counter for rotating background
     * colours.
     */
    private static int cardColorIndex;
    private LayoutInflater inflater;
    private AutostartResultActivity activity;

    AutostartResultAdapter(AutostartResultActivity a) {
        activity = a;
        inflater = LayoutInflater.from(activity);
        items = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).kind;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the source into the adapter's own list, so later changes to the source list are not
     * seen until this is called again. Only a fresh load calls notifyDataSetChanged; otherwise the
     * RecyclerView is not told of the change here.
     */
    public void setItems(List<TypeBase> source, boolean fresh) {
        items.clear();
        items.addAll(source);
        if (fresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseCardHolder) holder, position);
    }

    public BaseCardHolder createCardHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new KillAppCardHolder(inflater.inflate(R.layout.card_optimize_kill_app,
                        parent, false));
            }
            case 1: {
                return new DoneCardHolder(inflater.inflate(R.layout.card_optimize_done,
                        parent, false));
            }
            case 2: {
                return new RemainTimeCardHolder(inflater.inflate(R.layout.card_optimize_remain_time,
                        parent, false));
            }
            case 3: {
                return new FinishCardHolder(inflater.inflate(R.layout.card_optimize_finish,
                        parent, false));
            }
            case 4: {
                return new AdCardHolder(inflater.inflate(R.layout.card_optimize_ad, parent, false));
            }
            // Any kind other than 0 to 4 gets no holder.
            default: {
                return null;
            }
        }
    }

    public void bindViewHolder(BaseCardHolder holder, int position) {
        TypeBase item = items.get(position);
        // Null entries are skipped, so that holder keeps whatever it showed last.
        if (item != null) {
            holder.bind(item, activity.presenter);
        }
    }

    /**
     * Holds the inflated ad card as is; bind does nothing.
     */
    public static class AdCardHolder extends BaseCardHolder {
        View adView;

        public AdCardHolder(View adView) {
            super(adView);
            this.adView = adView;
        }

        @Override
        public void bind(TypeBase item, AutostartResultController controller) {
        }
    }

    public static class FinishCardHolder extends BaseCardHolder {
        private Button finishButton;

        public FinishCardHolder(View finishCard) {
            super(finishCard);
            finishButton = (Button) finishCard.findViewById(R.id.card_finish);
        }

        @Override
        public void bind(TypeBase item, final AutostartResultController presenter) {
            // Tapping records "save_opt_done", opens MainActivity with TAB set to 0 and finishes
            // the result screen.
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.getInstance().init(presenter.activity, "save_opt_done");

                    Intent backIntent = new Intent(presenter.activity, MainActivity.class);
                    backIntent.putExtra("TAB", 0);
                    presenter.activity.startActivity(backIntent);
                    presenter.activity.finish();
                }
            });
        }
    }

    public static class DoneCardHolder extends BaseCardHolder {
        /**
         * The three backgrounds cycle through done cards in bind order. The other arrays are
         * indexed by the position of the card's count in cardTypes: 0 for power mode, 1 for the
         * floating window.
         */
        private static final int[] backgroundResIds = new int[]{
                R.drawable.bg_optimize_card_container_color1,
                R.drawable.bg_optimize_card_container_color2,
                R.drawable.bg_optimize_card_container_color3};

        private static final int[] titleResIds = new int[]{R.string.optimized_general_power_save_title,
                R.string.auto_start_add_float_title};

        private static final int[] descResIds = new int[]{R.string.optimized_general_power_save_desc,
                R.string.auto_start_add_float_desc};

        private static final int[] iconResIds = new int[]{R.drawable.img_result_save,
                R.drawable.img_kill_app_result_float_window};

        private static final int[] buttonResIds = new int[]{R.string.optimized_enable, R.string.auto_start_add};

        private Context context;
        private View rootView;

        private LinearLayout container;
        private ImageView iconView;
        private TextView titleText;
        private TextView descText;
        private TextView confirmText;
        private TextView timeText;

        private AutostartResultController presenter;

        public DoneCardHolder(View doneCard) {
            super(doneCard);

            this.rootView = doneCard;

            context = doneCard.getContext();
            container = (LinearLayout) doneCard.findViewById(R.id.card_optimize_container);
            iconView = (ImageView) doneCard.findViewById(R.id.card_optimize_icon);
            titleText = (TextView) doneCard.findViewById(R.id.card_title);
            descText = (TextView) doneCard.findViewById(R.id.card_desc);
            confirmText = (TextView) doneCard.findViewById(R.id.card_confirm);
            timeText = (TextView) doneCard.findViewById(R.id.card_optimize_time);
        }

        @Override
        public void bind(TypeBase item, AutostartResultController p) {
            presenter = p;
            rootView.setEnabled(true);
            // The colour depends on how many done cards were bound before, not on the position.
            // For example, a counter of 4 gives 4 % 3 = 1, the second background.
            container.setBackgroundResource(backgroundResIds[cardColorIndex % 3]);
            cardColorIndex++;

            final TypeOne typeOne = (TypeOne) item;
            // A count of 0 maps to index 0 and a count of 1 to index 1. A count not found in
            // cardTypes gives -1, and the card's icon and texts are then left unchanged.
            int doneCardTypeIndex = findTypeIndex(typeOne.count);

            if (doneCardTypeIndex != -1) {
                iconView.setImageResource(iconResIds[doneCardTypeIndex]);
                titleText.setText(titleResIds[doneCardTypeIndex]);
                descText.setText(descResIds[doneCardTypeIndex]);
                confirmText.setText(buttonResIds[doneCardTypeIndex]);

                String timeStr = buildTimeText(context, doneCardTypeIndex);
                // An empty time string hides the line. Only the power-mode card gets a non-empty
                // string.
                if (TextUtils.isEmpty(timeStr)) {
                    timeText.setVisibility(View.GONE);
                }
                timeText.setText(timeStr);
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (typeOne.count) {
                        case 0: {
                            Tracker.getInstance().init(context, "save_opt_mode");

                            // The whole card is the click target. Its count picks the action, and
                            // a count other than 0 or 1 does nothing.
                            playAnimation(new int[]{typeOne.count}, rootView, timeText, new CardActionListener() {
                                @Override
                                public void onCardAction(int[] targetCardType,
                                                         TextView animatedView,
                                                         View cardView) {
                                    if (targetCardType[0] != -1) {
                                        presenter.animateResult(itemView, animatedView,
                                                (ViewGroup) itemView.getParent().getParent(),
                                                targetCardType);
                                    }
                                    // Mode type 1 satisfies the manager's "at least 1" test, so a
                                    // fresh load no longer adds this card.
                                    ModeManager.getInstance().applyModeType(1);

                                    presenter.removeItem(typeOne.count);
                                    // Hides the original time text, keeping its space, while the
                                    // animated copy stands in for it.
                                    timeText.setVisibility(View.INVISIBLE);
                                }
                            });

                            break;
                        }

                        case 1: {
                            Tracker.getInstance().init(context, "save_opt_float");

                            final Intent floatServiceIntent = new Intent(context, FloatingWindowService.class);

                            // On API 21 and above without usage access, the click only opens the
                            // usage access settings and stops there. The service is started on a
                            // later tap, once access is granted.
                            if (Build.VERSION.SDK_INT >= 21 && !UsageUtils.hasUsageAccess(context)) {
                                UsageUtils.openUsageAccessSettings(context);
                                return;
                            }

                            if (Build.VERSION.SDK_INT >= 21 && !UsageUtils.hasUsageAccess(context)) {
                                return;
                            }

                            context.startService(floatServiceIntent);

                            // The manager checks this same preference key, so a fresh load will
                            // leave out this card.
                            SharedPrefs.getInstance().putBoolean("create_floating_window", true);

                            presenter.removeItem(typeOne.count);
                            break;
                        }
                    }
                }
            });
        }

        /**
         * Builds the "+ " duration only when cardValues at this index is not -1. With cardTypes
         * {0, 1} and cardValues {9, -1}, that is only power mode. The integer division drops
         * leftover seconds: 150 seconds becomes 2.
         */
        private String buildTimeText(Context c, int index) {
            if (cardValues[index] == -1) {
                return "";
            }
            return DateUtils.formatDuration(c, ResultItemManager.getInstance().getDefaultSeconds() / 60, "+ ");
        }

        /**
         * Linear search of cardTypes; returns the matching index or -1.
         */
        private int findTypeIndex(int k) {
            for (int i = 0; i < BaseCardHolder.cardTypes.length; i++) {
                if (k == BaseCardHolder.cardTypes[i]) {
                    return i;
                }
            }
            return -1;
        }
    }

    public static abstract class BaseCardHolder extends RecyclerView.ViewHolder {
        /**
         * cardTypes and cardValues are parallel: count 0 pairs with 9 and count 1 with -1.
         * DoneCardHolder checks cardValues for -1 to decide whether to show the time line.
         */
        static final int[] cardTypes = new int[]{0, 1};
        static final int[] cardValues = new int[]{9, -1};

        /**
         * Built per holder from the two tables; playAnimation uses it to turn card counts into
         * target values.
         */
        private SparseIntArray typeMap = new SparseIntArray();

        public BaseCardHolder(View itemView) {
            super(itemView);
            for (int i = 0; i < cardTypes.length; i++) {
                typeMap.put(cardTypes[i], cardValues[i]);
            }
        }

        public abstract void bind(TypeBase item, AutostartResultController controller);

        interface CardActionListener {
            void onCardAction(int[] targetCardType, TextView animatedView, View cardView);
        }

        /**
         * Wiggles textView, then adds a copy of it to the card's grandparent and calls listener
         * with the mapped targets. Nothing happens if the card has no grandparent.
         */
        void playAnimation(final int[] type, final View cardView, final TextView textView,
                           final CardActionListener listener) {
            int[] loc = new int[2];
            textView.getLocationInWindow(loc);

            if (cardView.getParent() != null && cardView.getParent().getParent() != null) {
                final ViewGroup oldParent = (ViewGroup) cardView.getParent().getParent();

                // The copy takes the original's text and size and uses its own colour. It is
                // placed at the original's window position, 24dp higher.
                final TextView animatedText = new TextView(cardView.getContext());
                animatedText.setText(textView.getText());
                animatedText.setTextSize(DisplayUtil.pxToSp(textView.getTextSize()));
                animatedText.setTextColor(cardView.getContext().getResources().getColor(
                        R.color.save_result_ani_text));
                animatedText.setY(loc[1] - DisplayUtil.dpToPx(24f));
                animatedText.setX(loc[0]);

                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // For v up to 0.5 the scale rises from 1 to about 1.2 and the rotation
                        // goes to -22.5 degrees. After that both return to 1 and 0 by v = 1. At v
                        // = 0.25 the scale is 1.1 and the rotation -11.25.
                        float v = (float) animation.getAnimatedValue();
                        if (v <= 0.5f) {
                            float scale = (v / 0.5f) * 0.20000005f + 1f;
                            textView.setScaleX(scale);
                            textView.setScaleY(scale);
                            textView.setRotation(-45 * v);
                        } else {
                            float scale = ((1 - v) / 0.5f) * 0.20000005f + 1f;
                            textView.setScaleX(scale);
                            textView.setScaleY(scale);
                            textView.setRotation(-45 * (1 - v));
                        }
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The copy is attached only once the 300 ms wiggle has ended.
                        oldParent.addView(animatedText);

                        int[] targetType = new int[type.length];

                        for (int i = 0; i < type.length; i++) {
                            // A count missing from typeMap yields the SparseIntArray default of 0.
                            targetType[i] = typeMap.get(type[i]);
                        }

                        if (listener != null) {
                            // Checked again because the card may have left its parent while the
                            // animation ran.
                            if (cardView.getParent() != null && cardView.getParent().getParent() != null) {
                                listener.onCardAction(targetType, animatedText, cardView);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled animation resets the rotation; the scale is left as it is.
                        textView.setRotation(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        }
    }

    public static class RemainTimeCardHolder extends BaseCardHolder {
        private View rootView;
        private Context context;
        private TextView callTimeText;
        private TextView wifiTimeText;
        private TextView videoTimeText;

        public RemainTimeCardHolder(View timeCard) {
            super(timeCard);

            this.rootView = timeCard;

            context = timeCard.getContext();

            callTimeText = (TextView) timeCard.findViewById(R.id.auto_start_result_call_time);
            wifiTimeText = (TextView) timeCard.findViewById(R.id.auto_start_result_wifi_time);
            videoTimeText = (TextView) timeCard.findViewById(R.id.auto_start_result_video_time);
        }

        @Override
        public void bind(TypeBase item, AutostartResultController controller) {
            BatteryPredictManager predictManager = BatteryPredictManager.getInstance();

            // Each estimate is multiplied by 60 and truncated before formatting. An estimate of
            // 2.5 becomes 150.
            String callTime = DateUtils.formatDuration(context, (int) (predictManager.estimateUsage(1) * 60.0), "");
            String wifiTime = DateUtils.formatDuration(context, (int) (predictManager.estimateUsage(2) * 60.0), "");
            String videoTime = DateUtils.formatDuration(context, (int) (predictManager.estimateUsage(3) * 60.0), "");
            callTimeText.setText(callTime);
            wifiTimeText.setText(wifiTime);
            videoTimeText.setText(videoTime);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping records "save_opt_time" and opens the battery detail screen with
                    // Start_Page set to 1.
                    Tracker.getInstance().init(context, "save_opt_time");
                    Intent intent = new Intent(context, BatteryDetailInfoActivity.class);
                    intent.putExtra("Start_Page", 1);
                    context.startActivity(intent);
                }
            });
        }
    }

    public static class KillAppCardHolder extends BaseCardHolder {
        private Context context;
        private TextView summaryText;
        private ViewGroup iconContainer;
        private ViewGroup adContainer;

        public KillAppCardHolder(View killAppCard) {
            super(killAppCard);

            context = killAppCard.getContext();
            summaryText = (TextView) killAppCard.findViewById(R.id.auto_start_kill_app_tv);
            iconContainer = (ViewGroup) killAppCard.findViewById(R.id.auto_start_kill_app_iv);
            adContainer = (ViewGroup) killAppCard.findViewById(R.id.auto_start_ad_container);
        }

        @Override
        public void bind(TypeBase item, AutostartResultController controller) {
            List<String> lastAutostartPkgs = PowerSaveManager.getInstance().getIgnoredPackages();
            int number = lastAutostartPkgs.size();
            summaryText.setText(String.format(Locale.getDefault(), context.getString(R.string.auto_start_card_info), number));

            int childCount = iconContainer.getChildCount();

            PackageManager pm = context.getPackageManager();
            // Fills only as many icon slots as there are both slots and packages. With 5 slots and
            // 3 packages, the first 3 are set and the rest keep their current image.
            int loop = Math.min(childCount, number);

            for (int i = 0; i < loop; i++) {
                final ImageView imageView = (ImageView) iconContainer.getChildAt(i);
                try {
                    imageView.setImageDrawable(pm.getApplicationInfo(
                            lastAutostartPkgs.get(i), 0).loadIcon(pm));
                } catch (PackageManager.NameNotFoundException e) {
                    // An uninstalled package leaves that slot's old image in place, but the slot
                    // is still squared below.
                    e.printStackTrace();
                }
                // Make each icon square once its width is known
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        int w = imageView.getMeasuredWidth();
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.height = w;
                        imageView.setLayoutParams(params);
                    }
                });

            }

            // Shows a banner in the card's ad container each time the card is bound.
            AdManager.getInstance().showBanner(adContainer, "battery_boost_native");
        }
    }
}
