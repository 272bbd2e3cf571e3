/*
 * Shows the current time and a localized date line, the host application's icon and name, a
 * settings button that opens a dialog, and a turn-off button. setView inflates the layout,
 * registers listener objects and fills the clock once through refreshTime. refreshTime builds the
 * date from resource strings in an order picked by the default locale's language.
 * showSettingDialog needs parentActivity set beforehand. positiveCallback is stored through
 * setOnPositiveClickCallback but is not called inside this class.
 */
package com.business.scene.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import com.business.res.AppResources;
import com.business.scene.utils.DebugFlags;

public class DateTimeView extends LinearLayout {
	OnPositiveClickCallback positiveCallback;
	private TextView timeText, dateText;
	private RoundImageView appIcon;
	private LinearLayout appInfoContainer;
	private TextView appNameText;
	private ImageView settingButton;
	Button turnOffButton;
	/**
	 * Stays null until setParentActivity is called, and while null showSettingDialog shows
	 * nothing.
	 */
	Activity parentActivity;


	void showSettingDialog(Context context){
		
		// A Dialog needs a running Activity window, so a missing or finishing activity skips the
		// dialog instead of failing inside show().
		if(parentActivity==null||parentActivity.isFinishing())return;
		try{
			View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.cl_setting_dialog_layout, (ViewGroup)findViewById(AppResources.IdRes.dialog));
			// The dialog takes the parent activity, not getContext(), as its context, and uses the
			// mydialog style.
			Dialog dialog = new Dialog(parentActivity, AppResources.StyleRes.mydialog);
			dialog.setContentView(view);
			dialog.show();
			// The buttons are found after show(), and each listener receives this view together
			// with the dialog.
			TextView positiveButton = (TextView) view.findViewById(AppResources.IdRes.positive);
			positiveButton.setOnClickListener(new DialogPositiveListener(this,dialog));
			TextView negativeButton = (TextView) view.findViewById(AppResources.IdRes.negative);
			negativeButton.setOnClickListener(new DialogNegativeListener(this, dialog));
		}catch(Exception e){
			// Errors here are printed regardless of DebugFlags, unlike the other handlers in this
			// class.
			e.printStackTrace();
		};
		
	
	}
	public DateTimeView(Context context) {
		super(context);
		setView(context);
	}

	public DateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView(context);
	}

	public DateTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setView(context);
	}

    private void setDateTime(String time, String date) {
        timeText.setText(time);
        dateText.setText(date);
    }

    private String currentLanguage() {
        // Only the language part is compared, so both zh_CN and zh_TW take the zh branch.
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    public void refreshTime() {
        Calendar calendar = Calendar.getInstance();
        // Locale.ENGLISH keeps ASCII digits and zero padding whatever the device locale; 9:05 in
        // the evening shows as 21:05.
        String time = String.format(Locale.ENGLISH, "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        // MONTH is 0-based (January is 0), which monthName expects; DAY_OF_WEEK runs from SUNDAY =
        // 1 to SATURDAY = 7.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekdayIdx = calendar.get(Calendar.DAY_OF_WEEK);
        String weekday = weekdayName(weekdayIdx);
        // This default order, weekday then month then day, is used for English and for any
        // language not listed below, e.g. "<Tuesday>, <March> 5".
        String date = weekday + ", " + monthName(month) + " " + day;

        String language = currentLanguage();
        //de,es,fr,in,ja,ko,pt,th,zh
        if ("de".equals(language)) {
            date = weekday + ", " + day + ". " + monthName(month);
        } else if ("es".equals(language)) {
            date = weekday + ", " + day + " " + monthName(month);
        } else if ("fr".equals(language)) {
            date = weekday + ", " + day + monthName(month);
        } else if ("in".equals(language)) {
            date = weekday + ", " + day + " " + monthName(month);
        } else if ("ja".equals(language)) {
            // ja and zh join month and day without a space and add 日 after the day, while ko keeps
            // a space and adds 일.
            date = weekday + ", " + monthName(month) + day + "日";
        } else if ("ko".equals(language)) {
            date = weekday + ", " + monthName(month) + " " + day + "일";
        } else if ("pt".equals(language)) {
            date = weekday + ", " + monthName(month) + " " + day;
        } else if ("th".equals(language)) {
            // th puts a fixed Thai word and a space before the day, then the month name after it.
            date = weekday + ", " + "วันที่" + " " + day + " " + monthName(month);
        } else if ("zh".equals(language)) {
            date = weekday + ", " + monthName(month) + day + "日";
        }

        setDateTime(time, date);
    }

    private String monthName(int month) {
        String monthName = "";
        // Cases 0 to 11 match Calendar.JANUARY to DECEMBER, and any other value falls back to
        // December.
        switch (month) {
            case 0:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_january);
                break;
            case 1:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_february);
                break;
            case 2:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_march);
                break;
            case 3:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_april);
                break;
            case 4:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_may);
                break;
            case 5:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_june);
                break;
            case 6:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_july);
                break;
            case 7:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_august);
                break;
            case 8:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_september);
                break;
            case 9:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_october);
                break;
            case 10:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_november);
                break;
            case 11:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_december);
                break;
            default:
                monthName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_december);
                break;
        }
        return monthName;
    }

    private String weekdayName(int weekdayIdx) {
        String weekdayName = "";
        // Any value outside SUNDAY to SATURDAY falls back to Sunday.
        switch (weekdayIdx) {
            case Calendar.SUNDAY:
                weekdayName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_sunday);
                break;
            case Calendar.MONDAY:
                weekdayName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_monday);
                break;
            case Calendar.TUESDAY:
                weekdayName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekdayName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_wednesday);
                break;
            case Calendar.THURSDAY:
                weekdayName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_thursday);
                break;
            case Calendar.FRIDAY:
                weekdayName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_friday);
                break;
            case Calendar.SATURDAY:
                weekdayName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_saturday);
                break;
            default:
            	weekdayName = getContext().getResources().getString(
                        AppResources.StringRes.cl_date_sunday);
                break;
        }
        return weekdayName;
    }
    
    private void setView(Context context) {

        View rootView = LayoutInflater.from(context).inflate(
                                AppResources.LayoutRes.cl_chardingview_mainpage_layout, this);
        timeText = (TextView) rootView.findViewById(AppResources.IdRes.hour_minute);
        dateText = (TextView) rootView.findViewById(AppResources.IdRes.month_year);
        settingButton = (ImageView) rootView.findViewById(AppResources.IdRes.setting);
        appNameText = (TextView) rootView.findViewById(AppResources.IdRes.lockAppName);
        appIcon = (RoundImageView) rootView.findViewById(AppResources.IdRes.lockAppIcon);
        appInfoContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.lockAppInfoContainer);
        turnOffButton=(Button) rootView.findViewById(AppResources.IdRes.turn_off_button);
        // The listeners are separate classes that receive this view; the turn-off listener also
        // receives the constructor's context.
        settingButton.setOnClickListener(new SettingClickListener(this));
        turnOffButton.setOnClickListener(new TurnOffClickListener(this, context));
        turnOffButton.setOnFocusChangeListener(new TurnOffFocusListener(this));

        // Fills the time and date once at construction. This class never calls refreshTime again,
        // so the clock moves only when a caller refreshes it.
        refreshTime();
    }
    
    public void setAppInfoVisible(boolean visible){
    	// INVISIBLE hides the settings button and app info but keeps their space in the layout.
    	if(!visible){
			   settingButton.setVisibility(View.INVISIBLE);
			   appInfoContainer.setVisibility(View.INVISIBLE);
		   }else{
			   try{
				   // Loads the icon and label of the application this view runs in; the visibility
				   // of both views is left as it is.
				   ApplicationInfo ai=getContext().getApplicationInfo();
				   appIcon.setImageDrawable(ai.loadIcon(getContext().getPackageManager()));
				   appNameText.setText(ai.loadLabel(getContext().getPackageManager()));
			   }catch(Exception e){
				   if(DebugFlags.DEBUG)
			    e.printStackTrace();
			   }
		   }
    }
    
    public void setOnPositiveClickCallback(OnPositiveClickCallback callback){
    	this.positiveCallback=callback;
    }
    
    public interface OnPositiveClickCallback{
    	void onPositiveClick();
    }
    public void setParentActivity(Activity parentActivity){
    	this.parentActivity=parentActivity;
    }
}
