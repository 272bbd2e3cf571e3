/*
 * Screen, opened from the battery widget, where the user picks a power-saving mode. onCreate sets
 * up the RecyclerView with a ModeAdapter whose mode-change callback closes the activity. onStart
 * rebuilds the list every time the screen becomes visible, so custom modes added in the editor
 * appear on return. The optimize icon hands off to another screen by action and then closes this
 * one.
 */
package com.valdevo.kubattery.function.widget;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valdevo.battery.core.database.ModeBean;
import com.valdevo.battery.core.database.ModeDbHelper;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectModeActivity extends BaseActivity {
	private ModeAdapter adapter;
	private Resources resources;

	private void initView() {
		ImageView iv_optimize = (ImageView) findViewById(R.id.iv_optimize);
		iv_optimize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action string is the only link to the target screen, and this activity
				// finishes right after launching it.
				Intent intent =new Intent();
				intent.setAction("app.widget.selectMode.to.save.mode");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.select_mode_recycle_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter =new ModeAdapter(this);
		recyclerView.setAdapter(adapter);
		adapter.setListener(new ModeAdapter.ModeChangeListener() {
			@Override
			public void onModeChanged() {
				SelectModeActivity.this.finish();
			}
		});
	}

	/**
	 * The order is fixed: the three built-in modes with their string titles, then any custom modes
	 * from ModeDbHelper, then the add entry with mode 5, so it always sits last.
	 */
	private void loadModes() {
		List<ModeBean> modeBeans = new ArrayList<>();
		modeBeans.clear();
		ModeBean batteryModes1 = ModeBean.create(1, resources.getString(R.string.mode_general_title));
		ModeBean batteryModes2 = ModeBean.create(2, resources.getString(R.string.mode_prolong_title));
		ModeBean batteryModes3 = ModeBean.create(3, resources.getString(R.string.mode_sleep_title));
		modeBeans.add(batteryModes1);
		modeBeans.add(batteryModes2);
		modeBeans.add(batteryModes3);
		List<ModeBean> customModes = ModeDbHelper.queryModes(this);
		if (customModes.size() > 0) {
			modeBeans.addAll(customModes);
		}
		// trailing "add mode" entry
		modeBeans.add(new ModeBean(5));
		adapter.setModes(modeBeans);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode);
		// loadModes in onStart reads resources, which works because onCreate always runs before
		// onStart.
		resources = getResources();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadModes();
	}
}
