/*
 * Shows a ranked list of app usage in a RecyclerView, with a looping loading animation while data
 * loads and an empty-state text when none comes back. initViews must run first, because it binds
 * the views and creates the adapter that loadApps and onPackageUpdated read. loadApps fetches the
 * ranking off the main thread and hands it to the adapter. The loading flag stops a second fetch
 * from starting while one is in flight, and cancelLoad stops the current fetch.
 */
package com.valdevo.kubattery.function.rank;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdevo.battery.core.process.ProcessManager;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.R;

import java.util.List;

public class RankView {
    public static boolean sDirty = false;
    private boolean loading = false;
    private RankAppAdapter adapter;
    private ImageView loadingIcon;
    private RecyclerView appList;
    private TextView emptyView;
    private AnimationDrawable loadingAnimation;
    private AsyncTask<String, Void, List<RunningAppInfo>> loadTask;
    private static long lastRefreshTime =  0;

    /**
     * cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
     * onPostExecute, so the adapter keeps its previous list.
     */
    public void cancelLoad() {
        if (loadTask != null &&!loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    void initViews(View view, Activity activity){
        loadingIcon = (ImageView)view.findViewById(R.id.iv_rank_loading);
        emptyView = (TextView)view.findViewById(R.id.tv_rank_empty);
        // The loading icon's image must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable)loadingIcon.getDrawable();
        appList = (RecyclerView)view.findViewById(R.id.lv_rank_list);
        appList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RankAppAdapter(activity);
        appList.setAdapter(adapter);
    }

    /**
     * Reloads with force set only when the changed package is one the list currently shows; the
     * return stops after the first match, so one update triggers at most one reload.
     */
    public void onPackageUpdated(String packageName){
        for(RunningAppInfo appInfo : adapter.getAppInfoList()){
            if(TextUtils.equals(appInfo.packageName, packageName)){
                loadApps(true);
                return;
            }
        }
    }

    void loadApps(final boolean force){
        // onPreExecute sets loading synchronously inside executeOnExecutor, so any call made after
        // that and before onPostExecute does nothing.
        if(!loading){
            loadTask = new AsyncTask<String, Void, List<RunningAppInfo>>() {
                @Override
                protected List<RunningAppInfo> doInBackground(String... pkgFilters) {
                    List<RunningAppInfo> appInfos = ProcessManager.getInstance().getRankedUsage(force, false, "com.valdevo.kubattery");
                    return appInfos;
                }

                @Override
                protected void onPostExecute(List<RunningAppInfo> runningAppInfos)
                {
                    loading = false;
                    loadingAnimation.stop();
                    loadingIcon.setVisibility(View.GONE);
                    if (runningAppInfos.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        appList.setVisibility(View.GONE);
                    } else {
                        appList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.setAppInfoList(runningAppInfos);
                }

                @Override
                protected void onPreExecute()
                {
                    loading = true;
                    appList.setVisibility(View.INVISIBLE);
                    loadingIcon.setVisibility(View.VISIBLE);
                    loadingAnimation.start();
                }
            };
            // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor; doInBackground never reads the
            // empty String array.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }
}
