/*
 * Holds one ad_residue row read by CacheDatabase.loadRecords; type comes from that row's file_type
 * column.
 */
package com.valdevo.battery.core.cache.store;

public class AdResidueRecord {

    public String path;
    public String packageName;
    public String appName;
    public int type;
    public String desc;
}
