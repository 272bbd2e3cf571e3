/*
 * Tests the like-and-rate prompt that the main screen shows after the one-key optimization screen
 * returns. backFromOptimization installs a store app, starts the main screen and gives its tab
 * fragment the result 1000/1000, after which a "likeDialog" fragment is expected. Answering yes
 * leads to "RankDialog" and then the store, while answering no ends there. Either way,
 * "save_rank_time" becomes -1 and no further prompt appears.
 */
package com.valdevo.kubattery.ui;

import static com.valdevo.kubattery.ui.AppStart.idle;
import static com.valdevo.kubattery.ui.AppStart.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest extends AppTestBase {

    /** The main screen with a store app present, back from the one-key screen with its result. */
    private static MainActivity backFromOptimization() {
        AppStart.installStore();
        MainActivity main = main(null);
        // Request and result codes are both 1000, the pair the fragment takes as a return from
        // optimization; idle() lets the dialog transaction commit.
        main.getSupportFragmentManager().findFragmentById(R.id.framelayout_main).onActivityResult(1000, 1000, null);
        idle();
        return main;
    }

    /**
     * Gives null when no fragment has the tag, which the assertNull checks rely on.
     */
    private static DialogFragment shown(MainActivity main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void likeLeadsToRateWhichOpensStoreAndStopsThePrompt() {
        MainActivity main = backFromOptimization();
        DialogFragment like = shown(main, "likeDialog");
        assertEquals(main.getString(R.string.rank_title),
                ((TextView) like.getView().findViewById(R.id.dialog_title)).getText().toString());
        // The like dialog's button is reached through getView, the rank dialog's below through
        // getDialog.
        like.getView().findViewById(R.id.save_rate_text).performClick();
        idle();
        DialogFragment rate = shown(main, "RankDialog");
        shadowOf(main).clearNextStartedActivities();
        rate.getDialog().findViewById(R.id.save_rate_text).performClick();
        idle();
        assertEquals("com.android.vending", shadowOf(main).getNextStartedActivity().getPackage());
        // -1 is the stored mark that the prompt is finished; the 0 default stands for a missing
        // key.
        assertEquals(-1L, (long) SharedPrefs.getInstance().getLong("save_rank_time", 0));

        // Repeating the same result checks that the -1 mark keeps a second like dialog from
        // appearing.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.framelayout_main);
        tab.onActivityResult(1000, 1000, null);
        idle();
        assertNull(shown(main, "likeDialog"));
    }

    @Test
    public void noOnLikePromptStopsItToo() {
        MainActivity main = backFromOptimization();
        // save_rate_cancel is the "no" answer on the like dialog.
        shown(main, "likeDialog").getView().findViewById(R.id.save_rate_cancel).performClick();
        idle();
        assertEquals(-1L, (long) SharedPrefs.getInstance().getLong("save_rank_time", 0));
        // A "no" must not lead on to the rank dialog.
        assertNull(shown(main, "RankDialog"));
    }
}
