/*
 * onCreate wires a header, a SwipeAppAdapter and the stop button. onResume rescans on a background
 * thread and hands the rows to the adapter on the main thread. showCount keeps the header count
 * and the stop button in step with the list size, both after a load and after each swipe.
 * stopCheckedApps either shows the accessibility guide or fills BoostController and moves on to
 * KillAppActivity, closing this screen.
 */
package com.valdevo.kubattery.function.save.autostartlist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdevo.battery.core.database.AppEntry;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.accessibility.BoostController;
import com.valdevo.kubattery.function.save.PowerSaveManager;
import com.valdevo.kubattery.function.save.ReceiverActions;
import com.valdevo.kubattery.function.save.autostartkill.KillAppActivity;
import com.valdevo.kubattery.function.save.autostartlist.dialog.AccessibilityGuideDialog;
import com.valdevo.kubattery.function.save.swipelistview.SlideLeftListView;
import com.valdevo.kubattery.function.save.swipelistview.SwipeAppAdapter;
import com.valdevo.kubattery.function.save.whitelist.SavingSafeListActivity;
import com.valdevo.kubattery.function.save.whitelist.util.ThreadUtils;
import com.valdevo.kubattery.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto-start apps that PowerSaveManager.scan finds, all checked. A row can be unchecked or
 * swiped away; the checked ones go to BoostController and are stopped through KillAppActivity,
 * which needs the accessibility service.
 */
public class AutoStartOptActivity extends BaseActivity {
    private SwipeAppAdapter adapter;
    private TextView countText;
    private Button stopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_start_opt);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        setupActionBar();

        SlideLeftListView listView = (SlideLeftListView) findViewById(R.id.auto_start_list);
        // SlideLeftListView counts one header row before the apps.
        View header = getLayoutInflater().inflate(R.layout.header_auto_start_opt, listView, false);
        // The count view belongs to the separately inflated header, so it is found through header,
        // not the activity.
        countText = (TextView) header.findViewById(R.id.auto_start_opt_count);
        header.findViewById(R.id.auto_start_opt_safe_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AutoStartOptActivity.this, SavingSafeListActivity.class));
            }
        });
        // Not selectable, so the header row does nothing when tapped as a list item. Only its
        // safe-list button reacts.
        listView.addHeaderView(header, null, false);
        adapter = new SwipeAppAdapter(this);
        // After a swipe the adapter reports how many rows are left. The header text follows that
        // number, and 0 disables the stop button.
        adapter.setListener(new SwipeAppAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(String packageName, int listSize) {
                showCount(listSize);
            }
        });
        listView.setAdapter(adapter);

        stopButton = (Button) findViewById(R.id.auto_start_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCheckedApps();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans again on every visit: a change of the whitelist or a finished run shows at once.
        ThreadUtils.postBackground(new Runnable() {
            @Override
            public void run() {
                // The scan and the icon loading both query the package manager, so they run off
                // the main thread.
                final ArrayList<SwipeAppAdapter.AppItem> items = loadItems();
                ThreadUtils.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // The scan can end after the user has left. A finishing activity gets no
                        // update, so its views are not touched.
                        if (!isFinishing()) {
                            adapter.setItems(items);
                            showCount(items.size());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.cancelAllAnimations();
    }

    /**
     * Builds one checked row per scanned entry, in scan order. An empty scan gives an empty list,
     * which disables the stop button.
     */
    private ArrayList<SwipeAppAdapter.AppItem> loadItems() {
        List<AppEntry> entries = PowerSaveManager.getInstance().scan(this).entries;
        PackageManager pm = getPackageManager();
        ArrayList<SwipeAppAdapter.AppItem> items = new ArrayList<>();
        for (AppEntry entry : entries) {
            // The scan already holds the app's info; loadIcon falls back to the default icon.
            Drawable icon = entry.appInfo.loadIcon(pm);
            // The summary names the broadcasts that start the app.
            List<String> reasons = new ArrayList<>();
            // flags maps an action index to whether it applies, and each true key indexes
            // ReceiverActions.actionLabelIds. For example, {0:true, 2:false, 3:true} gives the
            // labels of actions 0 and 3, joined by ", ".
            for (int i = 0; i < entry.flags.size(); i++) {
                if (entry.flags.valueAt(i)) {
                    reasons.add(getString(ReceiverActions.actionLabelIds[entry.flags.keyAt(i)]));
                }
            }
            // The true makes every row start checked, and the AppEntry is kept with its row.
            items.add(new SwipeAppAdapter.AppItem(icon, entry.label, TextUtils.join(", ", reasons), true, entry));
        }
        return items;
    }

    private void showCount(int count) {
        // The count fills the string's format argument. For example, 3 shows the text with 3 and
        // enables the button, and 0 disables it.
        countText.setText(getString(R.string.auto_start_opt_count, count));
        stopButton.setEnabled(count > 0);
    }

    private void stopCheckedApps() {
        List<RunningAppInfo> apps = adapter.getCheckedApps();
        // With nothing checked, a tap does nothing and the screen stays open.
        if (apps.isEmpty()) {
            return;
        }
        BoostController boostController = BoostController.getInstance();
        // Stopping goes through the accessibility service; the user turns it on first.
        if (!boostController.isBoostActive()) {
            // Nothing is stopped. After switching the service on, the user returns and taps stop
            // again.
            new AccessibilityGuideDialog().showDialog(this);
            return;
        }
        // Cleared first, so apps from an earlier request are not kept beside this selection.
        boostController.clearApps();
        boostController.setApps(this, apps);
        startActivity(new Intent(this, KillAppActivity.class));
        // Finishing keeps this list out of the back stack. Opening the screen again builds it
        // afresh.
        finish();
    }
}
