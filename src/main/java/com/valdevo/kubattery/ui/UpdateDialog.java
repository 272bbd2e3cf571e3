/*
 * Builds the dialog that announces a new version, and starts the looping rocket animation shown in
 * it. showUpdateDialog sets the title, text, icon and button labels through the base Builder. Both
 * buttons store the version under "new_version" in SharedPrefs, and confirm also opens the store
 * page through UpdateChecker. The base class calls buildItems with the inflated root view. That
 * method starts an infinite animator and returns it in a list.
 */
package com.valdevo.kubattery.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.valdevo.battery.core.prefs.SharedPrefs;
import com.valdevo.kubattery.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateDialog extends RankDialogFragment {

    /**
     * version is shown after the title text and is saved under "new_version" whichever button is
     * pressed.
     */
    public static UpdateDialog showUpdateDialog(final Context context, final String version, String desc) {
        RankDialogFragment dialogFragment = new UpdateDialog();
        dialogFragment.setCallback(new ButtonCallback() {
            @Override
            public void onConfirm() {
                // openMarket does nothing when the store is unavailable, but the version is still
                // recorded on the next line.
                UpdateChecker.getInstance().openMarket(context);
                SharedPrefs.getInstance().putString("new_version", version);
            }

            @Override
            public void onCancel() {
                SharedPrefs.getInstance().putString("new_version", version);
            }
        });

        Builder builder = new Builder().setNum(3).setTitle(resolveString(context, R.string.dialog_new_version) + " " + version, Gravity.START)
                .setSub(desc).setRightIcon(R.drawable.img_dialog_update_rocket)
                .setOkText(resolveString(context, R.string.dialog_update)).setCancelText(resolveString(context, R.string.dialog_ignore));
        // The cast holds because dialogFragment was created as an UpdateDialog.
        return (UpdateDialog) builder.applyTo(dialogFragment);
    }

    @Override
    List<Object> buildItems(View rootView) {
        List<Object> tempList = new ArrayList<>();

        final ImageView rightImage = rootView.findViewById(R.id.dialog_img_right);
        final ImageView rocket = rootView.findViewById(R.id.dialog_rocket);
        rocket.setImageResource(R.drawable.img_dialog_update_fire);

        // getLeft is 0 if the image has not been laid out yet, and the shake is centred on that
        // value.
        final float startX = rightImage.getLeft();
        final float startY = 15;
        final float amplitude = 6;

        // value sweeps linearly from 0 to 1 every 1500 ms and repeats until the animator is
        // cancelled.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();

                // right rises from 0 to 1 at value 0.5 and falls back to 0, so y goes from 15 to 0
                // to 15. shake makes 10 full swings per cycle, and |0.5-value| scales it, so the
                // image is still at mid-cycle and moves up to 0.5*6 = 3 px from startX at the
                // ends.
                float right = (float) Math.sin(value * Math.PI);
                float shake = (float) Math.sin(value * Math.PI * 20);
                rightImage.setY(startY * (1 - right));
                rightImage.setX(Math.abs(0.5f - value) * (shake * amplitude) + startX);

                // right exceeds 0.6 for value between about 0.205 and 0.795, and there the flame
                // stretches vertically. Below that, alpha climbs from 0 to 1 as right nears 0.6,
                // and each property keeps its last value while the other one is animating.
                if (right > 0.6f) {
                    rocket.setScaleY(right);
                } else {
                    rocket.setAlpha(right / 0.6f);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Matches the state at value 0: image lowered by 15 and flame hidden at 0.6 scale.
                rightImage.setY(startY);
                rocket.setScaleY(0.6f);
                rocket.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // End and cancel both lift the image to -15 and hide the flame completely.
                rightImage.setY(-startY);
                rocket.setScaleY(0f);
                rocket.setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                rightImage.setY(-startY);
                rocket.setScaleY(0f);
                rocket.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The animator is handed back so the caller can hold it while it loops.
        tempList.add(animator);
        animator.start();
        return tempList;
    }
}
