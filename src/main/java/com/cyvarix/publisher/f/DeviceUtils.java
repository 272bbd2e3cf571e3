/*
 * Static device helpers: reading the SIM subscriber id, guessing from it or from the locale
 * whether the device is in mainland China, and checking whether an Activity is still usable.
 */
package com.cyvarix.publisher.f;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

    /**
     * Returns "" when the lookup throws, for example without phone-state permission or when no
     * telephony service exists. It can still return null when the telephony manager itself returns
     * null.
     */
    public static String getSubscriberId(Context context) {
        String id = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * With fromLocale false and a non-empty subscriber id, only its "460" prefix decides. Otherwise
     * the locale country is compared to CN, ignoring case.
     */
    public static boolean isChinaRegion(Context context, boolean fromLocale) {
        // 中国大陆 IMSI 以 MCC 460 开头
        if (!fromLocale) {
            // isEmpty covers both null and "", so either case falls through to the locale check.
            String simCountry = DeviceUtils.getSubscriberId(context);
            if (!TextUtils.isEmpty(simCountry)) {
                // Example: an id starting with "460" gives true; any other non-empty id gives
                // false, even on a Chinese locale.
                return simCountry.startsWith("460");
            }
        }

        // Both sides are lower-cased, so country "CN" and "cn" both match.
        Locale reg = context.getResources().getConfiguration().locale;
        return TextUtils.equals(
                reg.getCountry().toLowerCase(Locale.ENGLISH),
                Locale.CHINA.getCountry().toLowerCase(Locale.ENGLISH));
    }

    public static boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (Build.VERSION.SDK_INT >= 17) {
            return !(activity == null || activity.isDestroyed() || activity.isFinishing());
        } else {
            return !(activity == null || activity.isFinishing());
        }
    }
}
