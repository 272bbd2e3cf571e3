package com.valdevo.kubattery.save;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

@SuppressLint("AppCompatCustomView")
public class RiseNumberTextView extends TextView {
    int animationState = 0;
    private long duration = 1200;
    private float startValue;
    private float targetValue;

    private int animationType = 2; //1 for int, 2 for float

    /**
     * Largest numbers with 1 to 10 digits, used to count the digits of a number
     *
     * @see #countDigits(int)
     */
    static final int[] digitLimits = new int[] {
            9,
            99,
            999,
            9999,
            99999,
            999999,
            9999999,
            99999999,
            999999999,
            Integer.MAX_VALUE
    };
    OnEndListener endListener = null;
    DecimalFormat formatter;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * To find number of digits in a number
     *
     * @param number number of which you want to find the digit count
     * @return the count of digits
     */
    static int countDigits(int number) {
        int i = 0;

        while (true) {
            // Limits ascend, so the first limit at or above number gives its digit count: 5 gives
            // 1 and 1234 gives 4. The last limit is Integer.MAX_VALUE, so the loop stops by index
            // 9 for any int. Any negative number gives 1.
            if (number <= digitLimits[i]) {
                ++i;
                break;
            }

            i++;
        }

        return i;
    }

    private void startFloatAnimation() {
        final ValueAnimator valueAnim = ValueAnimator.ofFloat(this.startValue, this.targetValue);
        valueAnim.setDuration(this.duration);
        valueAnim.addUpdateListener(new FloatUpdateListener(this));
        valueAnim.start();
    }

    private void startIntAnimation() {
        // Start and target are truncated to int for the integer animation.
        final ValueAnimator valueAnim = ValueAnimator.ofInt((int) this.startValue, (int) this.targetValue);
        valueAnim.setDuration(this.duration);
        valueAnim.addUpdateListener(new IntUpdateListener(this));
        valueAnim.start();
    }

    public boolean isStarted() {
        return this.animationState == 1;
    }

    public void start() {
        // Runs only while animationState is not 1, so a second call during an animation does
        // nothing.
        if (!this.isStarted()) {

            this.animationState = 1;
            if (this.animationType == 1) {
                this.startIntAnimation();
            } else {
                this.startFloatAnimation();
            }
        }
    }

    /**
     * To set the actual target number. This will decide the starting value for the animation and
     * acts as the end point.
     *
     * @param num the target value
     */
    public void setNumber(int num) {
        targetValue = num;
        // Switches to the int animation; otherwise the default float type 2 is used.
        animationType = 1;

        if (num > 1000) {
            // Above 1000 only the lower digits roll. 1234 has 4 digits and starts at 1234 − 10^2 =
            // 1134, and 56789 starts at 56789 − 10^3 = 55789.
            startValue = (float) num - (float) Math.pow(10D, (double) countDigits(num) - 2D);
        } else {
            // Integer division happens before the cast, so 999 starts at 499.
            startValue = (float) (num / 2);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At least one integer digit and two decimals, so 3.5 shows as 3.50. The formatter is
        // created only when the view is inflated from XML.
        formatter = new DecimalFormat("##0.00");
    }

    /**
     * Duration of the animation
     *
     * @param duration duration in millisecond
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnEndListener(OnEndListener callback) {
        this.endListener = callback;
    }

}
