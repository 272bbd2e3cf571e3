/*
 * Holds the parameters for one strategy request: an app key and listener fixed at construction,
 * plus entrance id, function ids, stats flag and utm source set through setters that return the
 * same object for chaining. getKey combines every one of these except the listener into a single
 * string and passes it to AppUtils.hash, so configs with equal values produce the same key.
 */
package com.dorbetor.sdk;

import com.dorbetor.core.util.AppUtils;

public class StrategyCfg {
    private String appkey;
    private int entranceId;
    private String utmSource;
    private int[] funIds;
    private boolean openedStats;
    private StrategyListener listener;

    public StrategyCfg(String appkey, StrategyListener listener) {
        this.listener = listener;
        this.appkey = appkey;
    }

    public String getAppkey() {
        return appkey;
    }

    public int getEntranceId() {
        return entranceId;
    }

    /**
     * Each id is appended after a comma and then the leading comma is deleted, e.g. ids 3, 7, 9
     * give "3,7,9"; null or empty ids give "".
     */
    public String getFunIds() {
        StringBuilder builder = new StringBuilder();
        if (funIds != null && funIds.length > 0) {
            for (int id : funIds) {
                builder.append(',').append(id);
            }
            builder.deleteCharAt(0);
        }

        return builder.toString();
    }

    /**
     * The string hashed has the form
     * strategy_<appkey>_<funIds>_<entranceId>_<openedStats>_<utmSource>, with a null appkey or
     * utmSource appended as "null".
     */
    public String getKey() {
        return AppUtils.hash(new StringBuilder().append("strategy_").append(getAppkey()).append("_").append(getFunIds())
                .append("_").append(getEntranceId()).append("_")
                .append(isOpenedStats()).append("_").append(getUtmSource()).toString());
    }

    public StrategyListener getListener() {
        return listener;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public boolean isOpenedStats() {
        return openedStats;
    }

    public StrategyCfg setEntranceId(int entranceId) {
        this.entranceId = entranceId;
        return this;
    }

    /**
     * The caller's array is stored as is, so later changes to it change getFunIds and getKey.
     */
    public StrategyCfg setFunIds(int... ids) {
        this.funIds = ids;
        return this;
    }

    public StrategyCfg setOpenedStats(boolean openedStats) {
        this.openedStats = openedStats;
        return this;
    }

    public StrategyCfg setUtmSource(String utmSource) {
        this.utmSource = utmSource;
        return this;
    }
}
