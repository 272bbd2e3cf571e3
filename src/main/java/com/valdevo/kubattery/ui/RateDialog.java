/*
 * Configures a RankDialogFragment as a rating prompt. newInstance wires a callback whose confirm
 * calls UpdateChecker.openMarket and whose cancel only logs; both write -1 to save_rank_time. It
 * then sets the texts and icons through a Builder. buildItems makes the right-hand image rock back
 * and forth with two chained rotations and returns them to the caller.
 */
package com.valdevo.kubattery.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.battery.core.tracker.Tracker;
import com.valdevo.kubattery.R;

import java.util.ArrayList;
import java.util.List;

public class RateDialog extends RankDialogFragment {
    /**
     * The context is captured by the callback and used when a button is pressed, after newInstance
     * has returned.
     */
    public static RateDialog newInstance(final Context context) {
        RankDialogFragment dialog = new RateDialog();
        dialog.setCallback(new ButtonCallback() {
            @Override
            public void onConfirm() {
                UpdateChecker.getInstance().openMarket(context);
                Tracker.getInstance().init(context, "rate_ok");
                SharedPrefs.getInstance().putLong("save_rank_time", -1L);
            }

            @Override
            public void onCancel() {
                Tracker.getInstance().init(context, "rate_not");
                SharedPrefs.getInstance().putLong("save_rank_time", -1L);
            }
        });
        // The builder's result is cast back to RateDialog; the dialog it was given was created as
        // a RateDialog.
        RateDialog dialog2 = (RateDialog) new Builder().setNum(3).setSub(resolveString(context, R.string.rank_sub)).setLeftIcon(R.drawable.rank_star).setRightIcon(R.drawable.rank_smile).setOkText(resolveString(context, R.string.rank_rate)).setCancelText(resolveString(context, R.string.rank_not_now)).applyTo(dialog);
        return dialog2;
    }

    @Override
    List<Object> buildItems(View view) {
        List<Object> list = new ArrayList<>();
        final ImageView image = (ImageView) view.findViewById(R.id.dialog_img_right);
        // Both rotations pivot at the image's horizontal centre and bottom edge (0.5 and 1
        // relative to itself) and swing between -15 and 15 degrees over 1000 ms.
        final RotateAnimation rotateLeft2Right = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1f);
        rotateLeft2Right.setDuration(1000);
        list.add(rotateLeft2Right);
        final RotateAnimation rotateRight2Left = new RotateAnimation(15, -15, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 1f);
        rotateRight2Left.setDuration(1000);
        list.add(rotateRight2Left);
        // Each rotation starts the other when it ends, so the image keeps rocking without a repeat
        // count.
        rotateLeft2Right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image.startAnimation(rotateRight2Left);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rotateRight2Left.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                image.startAnimation(rotateLeft2Right);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The first swing starts as soon as the items are built.
        image.startAnimation(rotateLeft2Right);
        return list;
    }
}
