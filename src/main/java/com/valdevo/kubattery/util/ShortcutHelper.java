/*
 * Adds, removes and detects a home-screen shortcut that opens SelectModeActivity, using the
 * launcher install and uninstall broadcasts. addShortcut and removeShortcut build the same target
 * intent and the same label from the app's name, because the launcher identifies the shortcut to
 * remove by that name and intent. hasShortcut instead queries one launcher's favorites provider by
 * title, so on launchers without that provider it reports false.
 */
package com.valdevo.kubattery.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.valdevo.kubattery.R;
import com.valdevo.kubattery.function.widget.SelectModeActivity;

/**
 * Shortcut helper
 */
public class ShortcutHelper {

    /**
     * Add shortcut
     *
     * @param context context
     */
    public static void addShortcut(Context context) {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        PackageManager pm = context.getPackageManager();
        // The launch intent is retargeted with a custom action, the DEFAULT category and
        // CLEAR_TASK, and its class is swapped for SelectModeActivity; any change here has to be
        // mirrored in removeShortcut, or removal will no longer match.
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        intent.setAction("Intent.action.open.select.mode");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(context, SelectModeActivity.class);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        String label = null;
        try {
            // If the label lookup fails, the name stays null and is sent as null.
            label = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
        } catch (Exception ignored) {

        }
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        // Asks the launcher not to add a second copy when an equal shortcut already exists.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_change_mode));
        context.sendBroadcast(shortcutIntent);

    }

    /**
     * Remove shortcut
     *
     * @param context context
     */
    public static void removeShortcut(Context context) {
        String label = null;
        PackageManager pm = context.getPackageManager();
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA)).toString();
        } catch (Exception ignored) {
            
        }
        Intent shortcut = new Intent(
                "com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        // Built step by step like the target in addShortcut, so the launcher can match it against
        // the installed shortcut.
        Intent moveTaskToFrontHandler =
                pm.getLaunchIntentForPackage(context.getPackageName());
        moveTaskToFrontHandler.setAction("Intent.action.open.select.mode");
        moveTaskToFrontHandler.addCategory("android.intent.category.DEFAULT");
        moveTaskToFrontHandler.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        moveTaskToFrontHandler.setClass(context, SelectModeActivity.class);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                moveTaskToFrontHandler);
        context.sendBroadcast(shortcut);
    }

    /**
     * Whether shortcut already added
     *
     * @param context context
     * @return bool
     */
    public static boolean hasShortcut(Context context) {
        Cursor c = null;
        boolean result = false;
        // Only launchers that serve this content URI can be checked.
        Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");

        // Any failure, such as a missing provider or a denied query, leaves the result false.
        try {
            PackageManager pm = context.getPackageManager();
            String label = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
            // Rows are matched by title against the app label; any row at all means true.
            c = context.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{label}, null);

            if (c != null && c.getCount() > 0) {
                result = true;
            }
        } catch (Exception ignored) {

        } finally {
            // The cursor is closed even when the query or the count throws.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {

                }
            }
        }

        return result;
    }
}
