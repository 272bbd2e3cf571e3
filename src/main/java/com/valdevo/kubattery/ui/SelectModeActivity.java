/*
 * Shows a list of battery modes to pick from, and closes itself once a choice is made or the
 * screen is left. onCreate caches Resources and builds the RecyclerView with a ModeAdapter. Each
 * onStart then rebuilds the list: three built-in modes with ids 1 to 3, any custom modes from
 * ModeRepository, and a final ModeBean(5) entry. The optimize icon fires an implicit intent and
 * finishes instead.
 */
package com.valdevo.kubattery.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.database.ModeBean;
import com.valdevo.kubattery.database.ModeRepository;

import java.util.ArrayList;
import java.util.List;

public class SelectModeActivity extends BaseActivity {

    private Resources resources;

    private ModeAdapter adapter;

    private void setupViews(){
        ((ImageView) findViewById(R.id.iv_optimize)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // This intent is matched by the action string alone, and startActivity throws if
                // no activity declares that action.
                it.setAction("app.widget.selectMode.to.save.mode");
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.select_mode_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ModeAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ModeAdapter.ModeAdapterListener() {
            @Override
            public void onModeSelected() {
                finish();
            }
        });
    }

    private void loadModes(){
        List<ModeBean> modes = new ArrayList<>();
        modes.clear();
        modes.add(ModeBean.create(1,resources.getString(R.string.mode_general_title)));
        modes.add(ModeBean.create(2,resources.getString(R.string.mode_prolong_title)));
        modes.add(ModeBean.create(3,resources.getString(R.string.mode_sleep_title)));
        List<ModeBean> customModes = ModeRepository.loadCustomModes(this);
        if(customModes.size()>0){
            modes.addAll(customModes);
        }
        // This entry is appended after the custom modes, so it is always the last row.
        modes.add(new ModeBean(5));
        adapter.setModes(modes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mode);
        // This must be set before onStart, because loadModes reads it.
        resources = getResources();
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadModes();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means leaving the screen discards this activity, and the next launch
        // builds a fresh instance.
        finish();
    }
}
