/*
 * Writes the current time in milliseconds under the config's key in the strategy preferences,
 * logging the key when debug is on. A repeated load for the same key overwrites the earlier time,
 * and PrefsUtils.clear removes them all.
 */
package com.dorbetor.sdk.loader;

import android.content.Context;

import com.dorbetor.core.util.Logger;
import com.dorbetor.core.util.PrefsUtils;
import com.dorbetor.sdk.StrategyCfg;

/**
 * Records a strategy request under its key, with the time it was made; a new install referrer
 * drops these records.
 */
public class StrategyLoader {
    private final Context context;
    private final StrategyCfg cfg;

    public StrategyLoader(Context context, StrategyCfg cfg) {
        this.context = context;
        this.cfg = cfg;
    }

    public void load() {
        Logger.debug("StrategyLoader", "load strategy " + cfg.getKey());
        PrefsUtils.getStrategyPrefs(context).edit().putLong(cfg.getKey(), System.currentTimeMillis()).apply();
    }
}
