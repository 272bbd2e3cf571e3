/*
 * Holds one mode: an id, a name, a mode number and nine integer settings, and passes between
 * components as a Parcelable. create fills the settings from one of three fixed presets chosen by
 * mode number. score turns a settings array into a fraction from 0 to 0.30 using LIMITS and
 * WEIGHTS.
 */
package com.valdevo.battery.core.database;

import android.os.Parcel;
import android.os.Parcelable;

public class ModeBean implements Parcelable {

    public static final int[] PRESET_1 = {0, 30, 1, 1, 0, 0, 0, 1, 0};
    public static final int[] PRESET_3 = {10, 15, 1, 0, 0, 0, 0, 0, 0};
    public static final int[] PRESET_2 = {10, 15, 0, 0, 0, 0, 0, 0, 0};

    /**
     * LIMITS is read only at indexes 0 and 1. WEIGHTS sums to 30, so score tops out at 0.30.
     */
    public static final int[] LIMITS = new int[]{10, 30, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] WEIGHTS = new int[]{6, 2, 10, 2, 2, 2, 2, 2, 2};

    public int id;
    public String name;
    /**
     * Defaults to 4, the one create case that copies its preset.
     */
    public int mode = 4;

    // brightness, screen timeout, wifi, bluetooth, sync, vibrate, sound, haptic, mobile data
    public int[] settings = new int[9];

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: mode, id, name, then exactly nine
        // settings.
        dest.writeInt(mode);
        dest.writeInt(id);
        dest.writeString(name);
        for (int i=0; i<9; i++) {
            dest.writeInt(settings[i]);
        }
    }

    public ModeBean() {
        super();
    }

    public ModeBean(int mode) {
        this.mode = mode;
    }

    public static ModeBean create(int mode, String name) {
        ModeBean mb = new ModeBean();

        mb.mode = mode;
        mb.name = name;

        // Modes 1 to 3 get fixed negative ids and share the static preset array itself, so writing
        // to their settings changes the preset for later calls. Mode 4 copies PRESET_1 into its
        // own array and keeps id 0. Any other mode keeps all-zero settings.
        switch (mode) {
            case 1:
                mb.settings = PRESET_1;
                mb.id = -1;
                break;
            case 2:
                mb.settings = PRESET_2;
                mb.id = -2;
                break;
            case 3:
                mb.settings = PRESET_3;
                mb.id = -3;
                break;
            case 4:
                System.arraycopy(PRESET_1, 0, mb.settings, 0, 9);
        }

        return mb;
    }

    public ModeBean(Parcel in) {
        mode = in.readInt();
        id = in.readInt();
        name = in.readString();
        for (int i=0; i < 9; i++) {
            settings[i] = in.readInt();
        }
    }

    public static final Creator<com.valdevo.battery.core.database.ModeBean> CREATOR = new Creator() {
        @Override
        public ModeBean createFromParcel(Parcel source) {
            return new ModeBean(source);
        }

        @Override
        public ModeBean[] newArray(int size) {
            return new ModeBean[size];
        }
    };

    /**
     * Indexes 0 and 1 score when at or below their limit, and the rest only when 0. For example,
     * PRESET_1 gives 6+2+2+2+2+2 = 16, so 0.16, while PRESET_2 earns every weight, 30, so 0.30.
     */
    public float score() {
        int score = 0;
        for (int i = 0; i < 9; i++) {
            if (i > 1) {
                if (settings[i] == 0) {
                    score += WEIGHTS[i];
                }
            } else {
                if (settings[i] <= LIMITS[i]) {
                    score += WEIGHTS[i];
                }
            }
        }
        return  (float) score / 100;
    }
}
