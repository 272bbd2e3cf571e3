/*
 * Shows the battery percentage with an enlarged number, a speed tab, and an estimated charging
 * time built from an average power value. setPercent hands its values to a PercentUpdateTask
 * posted through MainThreadHelper, so the visible update happens only when that task runs, with
 * this view as its target. Child views are looked up once in initViews. If inflation fails the
 * fields stay null: setSpeedData checks for that, and startSpeed catches the resulting exception.
 */
package com.business.scene.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

import com.business.res.AppResources;
import com.business.scene.bean.SpeedData;
import com.business.scene.thread.MainThreadHelper;
import com.business.scene.utils.DebugFlags;

public class ChargePercentView extends FrameLayout {

	TextView percentText;
	TextView minutesText;
    SpeedTabView speedTab;
    boolean showing=true;
	protected Context context;

	public ChargePercentView(Context context) {
		this(context, null);
	}

	public ChargePercentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChargePercentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initViews(context);
	}

	/**
	 * Example: 85 becomes "85" plus the suffix string. The size span covers only the first two
	 * characters, so the suffix keeps the TextView's own size.
	 */
	public SpannableStringBuilder buildPercentText(int percent) {
		String rights = String.valueOf(percent);
		String suffix = context
				.getString(AppResources.StringRes.cl_power_percent_proportion);
		int rightsCount = rights.length();
		SpannableStringBuilder understand = new SpannableStringBuilder(rights
				+ suffix);
		TextAppearanceSpan bigSize = new TextAppearanceSpan(null, Typeface.NORMAL, (int)context.getResources().getDimension(AppResources.DimenRes.cl_percent_textsize), null, null);
		understand.setSpan(bigSize, 0, rightsCount,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return understand;
	}
	
	/**
	 * 开启速度检测
	 */
	public void startSpeed(){
		// A null speedTab left by a failed inflation ends here as a caught exception.
		try{
			speedTab.postRefresh();
		}catch(Exception  e){
			if(DebugFlags.DEBUG)e.printStackTrace();
		}
	}
	

	
	/**
	 * 根据百分比更新ui
	 * @param percent 百分比
	 */
	public void setPercent(int percent,float currentAvgPower){
		postUpdate(percent, currentAvgPower);
	}



	protected void initViews(Context context) {
		try{
			// inflate with a parent attaches the layout and returns that parent, so rootView is
			// this view and the padding below applies to it.
			View rootView=LayoutInflater.from(context).inflate(
					AppResources.LayoutRes.cl_battery_percent_layout, this);
					percentText = (TextView) rootView.findViewById(AppResources.IdRes.percent);
					minutesText=(TextView) rootView.findViewById(AppResources.IdRes.left_minites);
					speedTab=(SpeedTabView) findViewById(AppResources.IdRes.speedTabView);

					rootView.setPadding(0,(int)context.getResources().getDimension(AppResources.DimenRes.cl_percentage_padding_top),0,0);

		}catch(Exception e){
			if(DebugFlags.DEBUG)
				e.printStackTrace();
		}
		
	}
	
	public void setSpeedData(SpeedData upload,SpeedData download,SpeedData temparature){
		if(speedTab!=null){
			speedTab.setItems(upload, download, temparature);
		}
	}
	
	/**
	 * 构建充电预计用时文本
	 * 
	 * @param percent 百分比
	 */
	
	public Spanned buildSavingText(int percent, float customAvgPower) {
		// The result is treated as minutes: 1.5 and 40% give 1.5 × 60 = 90, so h = 1, m = 30.
		long rights = (long) (customAvgPower * (100 - percent));
		long h = rights / 60;
		long m = rights % 60;

		// Hours outside 0 to 24 become a random 1 or 2. For example, 20 × 90 = 1800 minutes gives
		// h = 30, so 1 or 2 hours is shown, with m = 0.
		if (h < 0 || h > 24) {
			h = 1 + new Random().nextInt(2);
		}

		if (m < 0) {
			m = new Random().nextInt(60);
		}

		// A zero hour prints minutes only. The time is wrapped in a colored font tag, passed as
		// the format argument of the charging text resource, and then parsed by Html.fromHtml into
		// styled text.
		String time = String.format("<font color=\"#ffce54\">%s</font>", h != 0 ? h + context
				.getString(AppResources.StringRes.cl_power_saving_time_unit_hour) + " " + m
				+ context.getString(AppResources.StringRes.cl_power_saving_time_unit_minute)
				: m + context.getString(AppResources.StringRes.cl_power_saving_time_unit_minute));
		return Html
				.fromHtml(getResources()
						.getString(
								AppResources.StringRes.cl_power_saving_charging_text,
								time));
	}
	
	
	
	/**
	 * 
	 * 描述：通过handler更新ui
	 * 
	 */
	
	public void postUpdate(int percent,float currentAvgPower){

		// The task holds this view and both values; nothing on screen changes until
		// MainThreadHelper runs it.
		MainThreadHelper.post(new PercentUpdateTask(this,percent, currentAvgPower));

}
}
