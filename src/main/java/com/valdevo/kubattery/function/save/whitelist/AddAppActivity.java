/*
 * Lets the user pick apps to add to the whitelist, with a search bar that filters the candidates.
 * Each query change writes the shared filter and reschedules filterRunnable 100 ms later on a
 * background thread, so fast typing causes a single scan. The scan's result replaces searchFilter
 * and is pushed to the adapter on the main thread. Selecting apps updates the add button, which
 * writes the selected packages to WhitelistManager and closes the screen.
 */
package com.valdevo.kubattery.function.save.whitelist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.cyvarix.publisher.f.DeviceUtils;
import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.save.whitelist.adapter.WhitelistSelectAdapter;
import com.valdevo.kubattery.function.save.whitelist.search.SearchBar;
import com.valdevo.kubattery.function.save.whitelist.util.ThreadUtils;
import com.valdevo.kubattery.util.ToastHelper;
import com.valdevo.kubattery.ui.BaseActivity;

public class AddAppActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only a later press closes the screen.
        if (searchBar.isSearchMode()) {
            searchBar.collapse();
        } else {
            super.onBackPressed();
        }
    }

    private RecyclerView recyclerView;
    private WhitelistSelectAdapter adapter;
    private SearchBar searchBar;
    private View emptyView;
    private Button addButton;
    /**
     * Carries the current query in and the filtered result out; volatile because the background
     * scan replaces it while the main thread reads and edits it.
     */
    private volatile WhitelistManager.ScanResult searchFilter = new WhitelistManager.ScanResult();
    private void onSearchTextChanged(String query) {
        this.searchFilter.filter = query;
        // Removing the pending run before reposting is what makes the delay a debounce.
        ThreadUtils.removeBackgroundCallbacks(this.filterRunnable);
        ThreadUtils.postBackgroundDelayed(this.filterRunnable, 100);
    }

    private final Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            searchFilter = WhitelistManager.getInstance().fillApps(searchFilter);
              ThreadUtils.postMain(new Runnable() {

                    @Override
                    public void run() {
                        // The scan may finish after the activity is gone, in which case the result
                        // is dropped.
                        if (DeviceUtils.isActivityAlive(AddAppActivity.this)) {
                            ((WhitelistSelectAdapter) adapter).setKeyword(AddAppActivity.this.searchFilter.filter);
                            adapter.setItems(searchFilter.filtered);
                            setEmptyVisible(searchFilter.isEmpty());
                        }
                    }
                });
        }
    };

    /**
     * true shows the empty view and hides the list; false does the reverse.
     */
    private void setEmptyVisible(boolean flag) {
        int i = 8;
        this.emptyView.setVisibility(flag ? 0 : 8);
        RecyclerView recyclerView = this.recyclerView;
        if (!flag) {
            i = 0;
        }
        recyclerView.setVisibility(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_start_add_app);
        setTitle(R.string.auto_start_ignore_add_app);

        setupActionBar();
        this.addButton = (Button) findViewById(R.id.btn_add_it);
        this.emptyView = findViewById(R.id.tv_empty_list);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_app_list);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setEmptyVisible(false);
        adapter=new WhitelistSelectAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int size = adapter.getSelectedPackages().length;
                // Hidden while nothing is selected; the label shows the selected count.
                addButton.setVisibility(size > 0 ? 0 : 8);
                addButton.setText(getString(R.string.auto_start_ignore_btn_add_num, new Object[]{Integer.valueOf(size)}));
            }
        });
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] addedPackages =  adapter.getSelectedPackages();
                WhitelistManager.getInstance().addToWhitelist(addedPackages);
                ToastHelper.showToastAt(AddAppActivity.this, AddAppActivity.this.getString(R.string.auto_start_ignore_msg_added, new Object[]{Integer.valueOf(addedPackages.length)}), 80);
                AddAppActivity.this.finish();
            }
        });
        // An initial scan with the filter's starting state fills the list before any query is
        // typed.
        ThreadUtils.postBackground(this.filterRunnable);
        this.searchBar = SearchBar.create(this, findViewById(R.id.toolbar_search), new SearchBar.QueryListener() {
            @Override
            public void onQueryChanged(String str) {
                AddAppActivity.this.onSearchTextChanged(str);
            }
        });
    }
}
