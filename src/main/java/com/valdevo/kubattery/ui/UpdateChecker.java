/*
 * Keeps one shared instance that checks whether the Play Store app can open this app's store page,
 * asks a REST endpoint for a newer version and opens that page. Call resolveMarketIntent first,
 * because it builds marketIntent and sets marketAvailable, and both checkForUpdate and openMarket
 * depend on them. checkForUpdate reads the installed versionCode on a background task and enqueues
 * the request. Only a response carrying data posts a KeyValue of version name and log to the
 * default EventBus, and failures post nothing. cancelCheck stops the background task but does not
 * reach a request it has already enqueued.
 */
package com.valdevo.kubattery.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valdevo.battery.core.process.AsyncLoader;
import com.valdevo.battery.core.rest.api.UpdateApi;
import com.valdevo.battery.core.rest.model.UpdateModel;
import com.valdevo.battery.core.rest.request.UpdateRequest;
import com.valdevo.kubattery.model.KeyValue;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateChecker {
    public static final String TAG = UpdateChecker.class.getName();
    /**
     * Task of the latest check; null before any check and after cancelCheck.
     */
    private AsyncLoader<Void, Void, Void> checkTask;
    private Intent marketIntent;
    /**
     * Starts true, so checks and store launches are attempted until resolveMarketIntent finds no
     * handler.
     */
    public boolean marketAvailable = true;


    private static UpdateChecker instance;

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    public void resolveMarketIntent(Context context) {
        final String appPackageName = context.getPackageName();
        marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        // Limiting the intent to the Play Store package makes resolveActivity return null when
        // that app is absent, which turns marketAvailable false.
        marketIntent.setPackage("com.android.vending");
        marketAvailable = marketIntent.resolveActivity(context.getPackageManager()) != null;
    }


    public void cancelCheck() {
        if (checkTask != null) {
            if (!checkTask.isCancelled())
                checkTask.cancel(true);
            // The field is cleared even when the task was already cancelled; checkForUpdate
            // overwrites it anyway.
            checkTask = null;
        }
    }

    public void checkForUpdate(final Context context) {
        if (marketAvailable) {
            checkTask = new AsyncLoader<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... args) {
                    UpdateApi api = com.valdevo.battery.core.rest.RestClient.create(UpdateApi.class);
                    // A failed lookup leaves pInfo null, and then no request is sent at all.
                    PackageInfo pInfo = null;
                    try {
                        pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (pInfo != null) {
                        Call<UpdateModel> reqCall = api.checkUpdate(new UpdateRequest(UpdateRequest.VersionParams.of(1, pInfo.versionCode)).build());
                        // enqueue returns at once and the callback runs later, so doInBackground
                        // finishes before any response arrives.
                        reqCall.enqueue(new Callback<UpdateModel>() {
                            @Override
                            public void onResponse(Call<UpdateModel> call, Response<UpdateModel> response) {
                                // Subscribers receive the result by the KeyValue type, with the
                                // version name as key and the change log as value.
                                if (response != null && response.body() != null && response.body().data != null) {
                                    UpdateModel.UpdateResultInfo updateInfo = response.body().data;
                                    EventBus.getDefault().post(new KeyValue(updateInfo.vname, updateInfo.vlog));
                                }
                            }

                            // A failed request is dropped silently, so listeners simply never get
                            // an event.
                            @Override
                            public void onFailure(Call<UpdateModel> call, Throwable t) {
                            }
                        });
                    }
                    return null;
                }
            };

            checkTask.execute(new Void[]{});
        }
    }

    public void openMarket(Context context) {
        if (marketAvailable) {
            try {
                // Any exception from startActivity is swallowed, so the tap just does nothing.
                context.startActivity(marketIntent);
            } catch (Exception ignore) {
            }
        }
    }

}
