/*
 * Keeps two sets of package names, a no-remind list and a keep list. Both are loaded once from the
 * "white_list" SharedPreferences and written back whenever a set changes. A type of 0 selects the
 * no-remind set and any other value selects the keep set, and saving stores under keys[type]. The
 * single instance must be created by init before getInstance returns anything; ProcessManager
 * consults the keep list when it kills apps.
 */
package com.valdevo.battery.core.process;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public class WhiteListManager {

    // 白名单类型
    public static final String[] keys = new String[]{"no_remind_app", "keep_app"};
    private static WhiteListManager instance;

    private HashSet<String> noRemindApps = new HashSet<String>();
    private HashSet<String> keepApps = new HashSet<String>();

    public static WhiteListManager getInstance() {

        synchronized (WhiteListManager.class) {
            return instance;
        }

    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new WhiteListManager(context);
        }
    }

    private WhiteListManager(Context context) {
        //加载白名单
        loadFromPrefs(context);
    }

    /**
     * Joins the set with commas, so {"a.b","c.d"} becomes "a.b,c.d" in either order; apply()
     * writes asynchronously.
     */
    private void saveList(Context context, int type, HashSet<String> dataSet) {
        Object[] entrys = dataSet.toArray();
        String[] temp = new String[entrys.length];
        for (int i = 0; i < entrys.length; i++) {
            temp[i] = (String) entrys[i];
        }
        String listStr = TextUtils.join(",", temp);
        SharedPreferences sharedPreferences = context.getSharedPreferences("white_list", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(keys[type], listStr).apply();
    }

    /**
     * An empty or missing value leaves the set untouched; otherwise a value like "a.b,c.d" splits
     * into two entries.
     */
    private void parseList(HashSet<String> container, String data) {
        if (TextUtils.isEmpty(data))
            return;
        String[] temp = TextUtils.split(data, ",");
        if (temp.length > 0)
            container.addAll(Arrays.asList(temp));
    }

    private void loadFromPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("white_list", Context.MODE_PRIVATE);
        String noRemindList = sharedPreferences.getString(keys[0], "");
        parseList(noRemindApps, noRemindList);

        String keepList = sharedPreferences.getString(keys[1], "");
        parseList(keepApps, keepList);
    }

    public void addToList(Context context, int type, String app) {
        HashSet<String> container;
        if (type==0){
            container=noRemindApps;
        }else {
            container=keepApps;
        }
        // Saves only when the set has changed, so adding a name that is already present writes
        // nothing.
        if (container != null && !container.contains(app)) {
            container.add(app);

            saveList(context, type, container);
        }
    }

    public boolean isNoRemindApp(String app) {
        return noRemindApps.contains(app);
    }


    public void removeFromList(Context context, int type, String app) {
        HashSet<String> container;
        if (type==0){
            container=noRemindApps;
        }else {
            container=keepApps;
        }
        // Likewise, removing a name that is absent writes nothing.
        if (container != null && container.contains(app)) {
            container.remove(app);

            saveList(context, type, container);
        }
    }

    public boolean isKeepApp(String app) {
        return keepApps.contains(app);
    }
}
