/*
 * Puts a DetailInfoFragment for page 1 into the usable_time_content container and later asks its
 * list to redraw. The two methods share nothing but the activity and the list id that the fragment
 * inflates.
 */
package com.valdevo.kubattery.save;

import android.support.v7.app.AppCompatActivity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.home.DetailInfoFragment;

/**
 * Fills the usable-time screen with the usage-estimate page of the battery details; refresh()
 * redraws its rows from the current estimates.
 */
class UsageTimeTask {
    private final AppCompatActivity activity;

    UsageTimeTask(AppCompatActivity activity) {
        this.activity = activity;
    }

    void init() {
        // commit only schedules the transaction, so the fragment's views, including the list, are
        // not there yet when this returns.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.usable_time_content, DetailInfoFragment.newInstance(1)).commit();
    }

    void refresh() {
        // The list exists only once the committed fragment has created its view, so before that
        // the lookup gives null and refresh does nothing; the adapter is taken to be a
        // BaseAdapter.
        ListView list = (ListView) activity.findViewById(R.id.list_detail_info);
        if (list != null) {
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }
}
