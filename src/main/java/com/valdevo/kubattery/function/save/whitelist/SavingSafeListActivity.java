/*
 * Shows the installed packages on the saving safe list, reloads it when it changes, and fades the
 * toolbar in as the header scrolls away. loadRunnable reads the list from WhitelistManager on a
 * background thread, drops packages the package manager no longer finds, and posts the result to
 * the adapter and the empty state on the main thread. Loads run once at creation and on
 * WhitelistChangedEvent posts that report additions, debounced by 500 ms. The toolbar alpha is
 * shared by the empty-state logic, the scroll listener and onResume.
 */
package com.valdevo.kubattery.function.save.whitelist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.save.whitelist.adapter.AutoStartIgnoreAdapter;
import com.valdevo.kubattery.function.save.whitelist.util.ThreadUtils;
import com.valdevo.kubattery.ui.BaseActivity;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SavingSafeListActivity extends BaseActivity {

    private Toolbar toolbar;
    private AutoStartIgnoreAdapter adapter;
    private NestedScrollView scrollView;
    private View emptyLayout;
    private View summaryView;
    private Button addMoreButton;
    /**
     * Summary height minus toolbar height, computed on the first scroll; 0 means not yet measured.
     */
    private float summaryOffset;
    /**
     * 1 while the list is empty; reset to 0 when items appear so the toolbar can fade in on
     * scroll.
     */
    private float toolbarAlpha = 1F;

    private void setToolbarAlpha(float a) {
        if (toolbar != null) {
            int color = ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getTheme());
            // Keeps the primary color's RGB and replaces only its alpha; for example, a = 0.5
            // gives alpha 127.
            toolbar.setBackgroundColor(Color.argb((int) (a * 255F), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    private void updateEmptyState(boolean empty) {
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        scrollView.setVisibility(empty ? View.GONE : View.VISIBLE);
        addMoreButton.setText(empty ? R.string.auto_start_add : R.string.auto_start_ignore_btn_add_more);
        // Changes happen only on a transition: becoming non-empty with an opaque toolbar makes it
        // transparent, and becoming empty makes it opaque again. Repeated calls in the same state
        // therefore keep the alpha that scrolling set.
        if (!empty && toolbarAlpha == 1F) {
            toolbarAlpha = 0F;
            setToolbarAlpha(toolbarAlpha);
        }
        if (empty && toolbarAlpha != 1F) {
            toolbarAlpha = 1F;
            setToolbarAlpha(toolbarAlpha);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_start_saving_safe_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar_safe_list);
        setSupportActionBar(toolbar);

        setupActionBar();
        setupStatusBar();
        setTitle(R.string.auto_start_ignore_saving_safe_list);

        scrollView = (NestedScrollView) findViewById(R.id.nsv_box);
        emptyLayout = findViewById(R.id.layout_empty_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_app_list);
        summaryView = findViewById(R.id.tv_title_summary);
        addMoreButton = (Button) findViewById(R.id.btn_add_more);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new AutoStartIgnoreAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's click listener is used to recheck emptiness after its item count
                // may have changed.
                updateEmptyState(adapter.getItemCount() == 0);
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Measured lazily because view heights are 0 before layout; if the difference is
                // itself 0 it is recomputed on every scroll.
                if (SavingSafeListActivity.this.summaryOffset == 0F) {
                    SavingSafeListActivity.this.summaryOffset = SavingSafeListActivity.this.summaryView.getHeight() - SavingSafeListActivity.this.toolbar.getHeight();
                }
                // Updates while the summary is still in view, plus once more after it has gone if
                // the toolbar is not yet opaque, so a fast fling still ends at full opacity.
                if (SavingSafeListActivity.this.summaryOffset >= scrollY || SavingSafeListActivity.this.toolbarAlpha < 1F) {
                    // The formula reduces to scrollY / summaryOffset: with an offset of 400,
                    // scrolling to 100 gives 0.25 and to 400 gives 1; past the offset it is
                    // clamped to 1.
                    SavingSafeListActivity.this.toolbarAlpha = SavingSafeListActivity.this.summaryOffset < scrollY ? 1F : (((float) scrollY - SavingSafeListActivity.this.summaryOffset) / SavingSafeListActivity.this.summaryOffset) + 1F;
                    SavingSafeListActivity.this.setToolbarAlpha(SavingSafeListActivity.this.toolbarAlpha);
                }
            }
        });
        addMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SavingSafeListActivity.this, AddAppActivity.class);
                SavingSafeListActivity.this.startActivity(intent);
            }
        });
        // A null event stands for the initial load and is handled before registering.
        onEvent(null);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WhitelistChangedEvent event) {
        // Only additions trigger a reload; removing the pending run first merges bursts of events
        // into one load 500 ms after the last.
        if (event == null || event.getAdded()) {
            ThreadUtils.removeBackgroundCallbacks(this.loadRunnable);
            ThreadUtils.postBackgroundDelayed(this.loadRunnable, 500);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarAlpha(this.toolbarAlpha);
    }

    private final Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            List<String> list = WhitelistManager.getInstance().queryWhitelist();
            final List safeList = new LinkedList();
            PackageManager pm = getApplication().getPackageManager();
            for (String pkgName : list) {
                try {
                    if (!TextUtils.isEmpty(pkgName)) {
                        // Empty names skip the lookup and are kept; any other name must resolve in
                        // the package manager.
                        pm.getPackageInfo(pkgName, 256);
                    }
                } catch (Exception e) {
                    // skip packages that are no longer installed
                    continue;
                }
                safeList.add(pkgName);
            }
              ThreadUtils.postMain(new Runnable() {

                    @Override
                    public void run() {
                        adapter.setItems(safeList);
                        updateEmptyState(safeList.size() == 0);
                    }
                });
        }
    };

}
