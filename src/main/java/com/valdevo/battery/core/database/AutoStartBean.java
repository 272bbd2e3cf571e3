/*
 * Holds one auto_start row in memory; toContentValues maps its five fields onto the table's column
 * names so the row can be inserted or updated as a whole.
 */
package com.valdevo.battery.core.database;

import android.content.ContentValues;

public class AutoStartBean {
    public String packageName;
    public int startCount;
    public int totalCount;
    public long uptime;
    public long startTime;
    
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("package", packageName);
        cv.put("start_count", startCount);
        cv.put("total_count", totalCount);
        cv.put("uptime", uptime);
        cv.put("start_time", startTime);
        return cv;
    }
}
