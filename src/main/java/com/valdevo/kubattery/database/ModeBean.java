/*
 * Holds one mode's nine device settings, indexed as listed for defaultValues, together with its
 * mode code, id and name, and passes them between components as a Parcelable. create fills the
 * settings from a preset chosen by code. computeScore turns the settings into a score using
 * thresholds and weights. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them.
 */
package com.valdevo.kubattery.database;

import android.os.Parcel;
import android.os.Parcelable;

public class ModeBean implements Parcelable {

    public int modeId;
    public int mode;
    /**
     * Always nine entries, since computeScore and both parcel methods loop over exactly 9 indexes.
     */
    public int[] settings = new int[9];
    public String name;

    /**
     * defaults values for creating a new mode
     * 0.brightness
     * 1.time out
     * 2.wifi
     * 3.bluetooth
     * 4.sync
     * 5.vibrate
     * 6.sound
     * 7.haptic
     * 8.mobile data
     */
    public static final int[] defaultValues = {0, 30, 1, 1, 0, 0, 0, 1, 0};

    /**
     * preset values for mode 3
     */
    public static final int[] presetValuesMode3 = {10, 15, 1, 0, 0, 0, 0, 0, 0};

    /**
     * preset values for mode 2
     */
    public static final int[] presetValuesMode2 = {10, 15, 0, 0, 0, 0, 0, 0, 0};

    /**
     * thresholds for calculating score
     */
    public static final int[] thresholds = {10, 30, 0, 0, 0, 0, 0, 0, 0};

    /**
     * weights for calculating score
     */
    public static final int[] weights = {6, 2, 10, 2, 2, 2, 2, 2, 2};

    public ModeBean() {
        // A bean made here has mode 4, modeId 0 and all-zero settings.
        this.mode = 4;
    }

    public ModeBean(int mode) {
        this.mode = mode;
    }

    public static ModeBean create(int code, String name) {
        ModeBean bean = new ModeBean();
        bean.mode = code;
        bean.name = name;

        // Codes 1 to 3 assign the shared static preset array itself, so writing into such a bean's
        // settings changes that preset for every bean. Code 4 copies the defaults into the bean's
        // own array and keeps modeId 0. Any other code keeps all-zero settings.
        switch (code) {
            case 1:
                bean.settings = defaultValues;
                bean.modeId = -1;
                break;

            case 2:
                bean.settings = presetValuesMode2;
                bean.modeId = -2;
                break;

            case 3:
                bean.settings = presetValuesMode3;
                bean.modeId = -3;
                break;

            case 4:
                System.arraycopy(defaultValues, 0, bean.settings, 0, 9);
                break;
        }

        return bean;
    }

    /**
     * score of the settings; values within the thresholds and disabled features add their weight
     *
     * @return score
     */
    public float computeScore() {
        // Example with defaultValues {0,30,1,1,0,0,0,1,0}: brightness 0 ≤ 10 gives 6, and timeout
        // 30 ≤ 30 gives 2. Indexes 4, 5, 6 and 8 are 0 and give 2 each, so the total is 16, which
        // returns 0.16.
        int score = 0;
        for (int i = 0; i < 9; i++) {
            // evaluating brightness and timeout
            if (i <= 1) {
                if (settings[i] <= thresholds[i])
                    score += weights[i];
            }
            // others
            else {
                if (settings[i] == 0)
                    score += weights[i];
            }

        }
        // The weights sum to 30, so the result ranges from 0 to 0.30; presetValuesMode2 meets
        // every condition and scores 0.30.
        return score / 100f;
    }

    public static final Parcelable.Creator<ModeBean> CREATOR
            = new Parcelable.Creator<ModeBean>() {

        @Override
        public ModeBean createFromParcel(Parcel parcel) {
            return new ModeBean(parcel);
        }

        @Override
        public ModeBean[] newArray(int i) {
            return new ModeBean[i];
        }
    };

    public ModeBean(Parcel parcel) {
        // The read order must match writeToParcel: mode, modeId, name, then the nine settings.
        mode = parcel.readInt();
        modeId = parcel.readInt();
        name = parcel.readString();
        for (int i = 0; i < 9; i++) {
            settings[i] = parcel.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mode);
        parcel.writeInt(modeId);
        parcel.writeString(name);
        for (int i = 0; i < 9; i++) {
            parcel.writeInt(settings[i]);
        }
    }
}
