/*
 * Builds a mail intent with only the subject set, leaving the recipient empty, and starts it from
 * the given activity.
 */
package com.valdevo.kubattery.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.valdevo.kubattery.R;

/**
 * Feedback helper
 */
public class FeedbackUtils {

    /**
     * Opens a mail app with the feedback subject filled in. Without a mail app nothing happens.
     */
    public static void sendFeedback(Activity activity) {
        // ACTION_SENDTO with a bare mailto: URI is matched only by apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject_d));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
