/*
 * Copies the library's R ids into nested holders, one per resource kind, so views can name them as
 * AppResources.IdRes.percent and the like. Each field is final and set once, when its holder class
 * loads. The ints are resource ids, and only a Context's Resources turns them into real layouts,
 * strings, drawables or sizes. AdResources reads the same R class for the ad pages.
 */
package com.business.res;

/**
 * The scene library's resource ids under the names its views use; each field is the aapt R field.
 */
public final class AppResources {
    /**
     * Layout ids, passed to setContentView or a LayoutInflater; the ids in IdRes then locate child
     * views inside the inflated tree.
     */
    public static final class LayoutRes {
        public static final int activity_lock = R.layout.activity_lock;
        public static final int cl_battery_percent_layout = R.layout.cl_battery_percent_layout;
        public static final int cl_chardingview_mainpage_layout = R.layout.cl_chardingview_mainpage_layout;
        public static final int cl_setting_dialog_layout = R.layout.cl_setting_dialog_layout;
        public static final int cl_speed_tabview_layout = R.layout.cl_speed_tabview_layout;
        public static final int layout_wifi_well = R.layout.layout_wifi_well;
        public static final int screen_ad_layout = R.layout.screen_ad_layout;
    }

    /**
     * View ids for findViewById on a view inflated from one of the layouts above; an id that is
     * not in that layout makes findViewById return null.
     */
    public static final class IdRes {
        public static final int AdViewContainer = R.id.AdViewContainer;
        public static final int adChoicesViewContainer = R.id.adChoicesViewContainer;
        public static final int adIcon = R.id.adIcon;
        public static final int adImage = R.id.adImage;
        public static final int adName = R.id.adName;
        public static final int adSing = R.id.adSing;
        public static final int adSingFB = R.id.adSingFB;
        public static final int continuous = R.id.continuous;
        public static final int continuous_text = R.id.continuous_text;
        public static final int dialog = R.id.dialog;
        public static final int hour_minute = R.id.hour_minute;
        public static final int img_ad_content = R.id.img_ad_content;
        public static final int img_ad_icon = R.id.img_ad_icon;
        public static final int img_close = R.id.img_close;
        public static final int independentAdContainer = R.id.independentAdContainer;
        public static final int layout_ad = R.id.layout_ad;
        public static final int left_minites = R.id.left_minites;
        public static final int lockAppIcon = R.id.lockAppIcon;
        public static final int lockAppInfoContainer = R.id.lockAppInfoContainer;
        public static final int lockAppName = R.id.lockAppName;
        public static final int mTextViewDeleteAd = R.id.mTextViewDeleteAd;
        public static final int mTextViewOpenAd = R.id.mTextViewOpenAd;
        public static final int month_year = R.id.month_year;
        public static final int nativeAdContainer = R.id.nativeAdContainer;
        public static final int negative = R.id.negative;
        public static final int percent = R.id.percent;
        public static final int positive = R.id.positive;
        public static final int setting = R.id.setting;
        public static final int speed = R.id.speed;
        public static final int speedTabView = R.id.speedTabView;
        public static final int speed_text = R.id.speed_text;
        public static final int text_ad_sub = R.id.text_ad_sub;
        public static final int text_ad_title = R.id.text_ad_title;
        public static final int text_install = R.id.text_install;
        public static final int text_wifi_sub = R.id.text_wifi_sub;
        public static final int trickle = R.id.trickle;
        public static final int trickle_text = R.id.trickle_text;
        public static final int turn_off_button = R.id.turn_off_button;
        public static final int view_content = R.id.view_content;
    }

    /**
     * String ids, read with getString. Each field carries its R name unchanged, so renaming a
     * resource means renaming its field here too.
     */
    public static final class StringRes {
        public static final int chargelock_am = R.string.chargelock_am;
        public static final int chargelock_pm = R.string.chargelock_pm;
        public static final int cl_date_april = R.string.cl_date_april;
        public static final int cl_date_august = R.string.cl_date_august;
        public static final int cl_date_december = R.string.cl_date_december;
        public static final int cl_date_february = R.string.cl_date_february;
        public static final int cl_date_friday = R.string.cl_date_friday;
        /**
         * cl_date_friday and cl_date_friday_ are two separate resources with two different ids;
         * every weekday below comes in the same pair.
         */
        public static final int cl_date_friday_ = R.string.cl_date_friday_;
        public static final int cl_date_january = R.string.cl_date_january;
        public static final int cl_date_july = R.string.cl_date_july;
        public static final int cl_date_june = R.string.cl_date_june;
        public static final int cl_date_march = R.string.cl_date_march;
        public static final int cl_date_may = R.string.cl_date_may;
        public static final int cl_date_monday = R.string.cl_date_monday;
        public static final int cl_date_monday_ = R.string.cl_date_monday_;
        public static final int cl_date_november = R.string.cl_date_november;
        public static final int cl_date_october = R.string.cl_date_october;
        public static final int cl_date_saturday = R.string.cl_date_saturday;
        public static final int cl_date_saturday_ = R.string.cl_date_saturday_;
        public static final int cl_date_september = R.string.cl_date_september;
        public static final int cl_date_sunday = R.string.cl_date_sunday;
        public static final int cl_date_sunday_ = R.string.cl_date_sunday_;
        public static final int cl_date_thursday = R.string.cl_date_thursday;
        public static final int cl_date_thursday_ = R.string.cl_date_thursday_;
        public static final int cl_date_tuesday = R.string.cl_date_tuesday;
        public static final int cl_date_tuesday_ = R.string.cl_date_tuesday_;
        public static final int cl_date_wednesday = R.string.cl_date_wednesday;
        public static final int cl_date_wednesday_ = R.string.cl_date_wednesday_;
        public static final int cl_fb_ad_delete = R.string.cl_fb_ad_delete;
        public static final int cl_fb_ad_open = R.string.cl_fb_ad_open;
        public static final int cl_power_percent_proportion = R.string.cl_power_percent_proportion;
        public static final int cl_power_saving_charging_text = R.string.cl_power_saving_charging_text;
        public static final int cl_power_saving_mode_contiuous = R.string.cl_power_saving_mode_contiuous;
        public static final int cl_power_saving_mode_speed = R.string.cl_power_saving_mode_speed;
        public static final int cl_power_saving_mode_trickle = R.string.cl_power_saving_mode_trickle;
        public static final int cl_power_saving_time_unit_hour = R.string.cl_power_saving_time_unit_hour;
        public static final int cl_power_saving_time_unit_minute = R.string.cl_power_saving_time_unit_minute;
    }

    /**
     * Drawable ids, loaded with getDrawable or set on an ImageView with setImageResource;
     * continuous and trickle each also have a separate _2 id.
     */
    public static final class DrawableRes {
        public static final int cl_power_saving_contiuous = R.drawable.cl_power_saving_contiuous;
        public static final int cl_power_saving_contiuous_2 = R.drawable.cl_power_saving_contiuous_2;
        public static final int cl_power_saving_speed = R.drawable.cl_power_saving_speed;
        public static final int cl_power_saving_trickle = R.drawable.cl_power_saving_trickle;
        public static final int cl_power_saving_trickle_2 = R.drawable.cl_power_saving_trickle_2;
    }

    /**
     * Dimension ids, not sizes: getDimension or getDimensionPixelSize turns them into pixels for
     * the current screen density.
     */
    public static final class DimenRes {
        public static final int cl_percent_textsize = R.dimen.cl_percent_textsize;
        public static final int cl_percentage_padding_top = R.dimen.cl_percentage_padding_top;
    }

    /**
     * A style id, given wherever a theme or style resource id is expected.
     */
    public static final class StyleRes {
        public static final int mydialog = R.style.mydialog;
    }

    /**
     * The int array holds the attribute ids of the RoundImageView styleable and is handed to
     * obtainStyledAttributes; each RoundImageView_ int is an index into the returned TypedArray,
     * not an attribute id.
     */
    public static final class StyleableRes {
        /**
         * This is the same array object as R.styleable.RoundImageView, not a copy, so writing into
         * it would change R's array as well.
         */
        public static final int[] RoundImageView = R.styleable.RoundImageView;
        public static final int RoundImageView_lockBottomLeftNotRound = R.styleable.RoundImageView_lockBottomLeftNotRound;
        public static final int RoundImageView_lockBottomRightNotRound = R.styleable.RoundImageView_lockBottomRightNotRound;
        public static final int RoundImageView_lockIsCircle = R.styleable.RoundImageView_lockIsCircle;
        public static final int RoundImageView_lockRoundRadius = R.styleable.RoundImageView_lockRoundRadius;
        public static final int RoundImageView_lockTopLeftNotRound = R.styleable.RoundImageView_lockTopLeftNotRound;
        public static final int RoundImageView_lockTopLeftRoundOnly = R.styleable.RoundImageView_lockTopLeftRoundOnly;
        public static final int RoundImageView_lockTopRightNotRound = R.styleable.RoundImageView_lockTopRightNotRound;
        public static final int RoundImageView_lockTopRightRoundOnly = R.styleable.RoundImageView_lockTopRightRoundOnly;
    }

    public static final class ColorRes {
        /**
         * Taken from the platform's android.R rather than the library's R, so it resolves to the
         * framework's own transparent color id.
         */
        public static final int transparent = android.R.color.transparent;
    }
}
