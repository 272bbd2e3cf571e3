/*
 * Shows a four-column grid of quick toggles for the floating window, plus a settings button that
 * hands over to SettingActivity. The adapter is built in onCreate, and its states are re-read from
 * ModeManager on every onStart, so coming back to this screen shows current values.
 */
package com.valdevo.kubattery.function.floatwindow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.ui.BaseActivity;
import com.valdevo.kubattery.ui.SettingActivity;

/**
 * 悬浮窗管理界面
 */
public class FloatWindowActivity extends BaseActivity {
    private FloatWindowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_window);
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs after onCreate has created the adapter, so adapter is never null here;
        // re-reading picks up settings changed while the activity was not visible.
        adapter.refreshStates();
    }

    private void setupViews() {
        ((ImageView) findViewById(R.id.iv_setting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FloatWindowActivity.this, SettingActivity.class));
                // Finishing means pressing back from the settings screen does not return to this
                // grid.
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.float_window_recycle_view);
        // Eight items in four columns make two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new FloatWindowAdapter();
        recyclerView.setAdapter(adapter);
    }
}
