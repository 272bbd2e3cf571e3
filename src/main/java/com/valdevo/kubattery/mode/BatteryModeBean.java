/*
 * Holds one battery mode's settings and carries them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the twelve fields in exactly the same
 * order, with each boolean as one byte. CREATOR, a BatteryModeBeanCreator, rebuilds the bean on
 * the receiving side.
 */
package com.valdevo.kubattery.mode;

import android.os.Parcel;
import android.os.Parcelable;

// A bean class for mode settings
public class BatteryModeBean implements Parcelable {


    public static final Creator<BatteryModeBean> CREATOR = new BatteryModeBeanCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout. Adding or moving a field needs the same
        // change in the Parcel constructor, or every later field is read from the wrong position.
        dest.writeInt(titleIndex);
        dest.writeByte(enabled ? (byte) 1 : 0);
        dest.writeInt(minLevel);
        dest.writeInt(maxLevel);
        dest.writeInt(timeoutMinutes);
        dest.writeByte(wifiOff ? (byte) 1 : 0);
        dest.writeByte(bluetoothOff ? (byte) 1 : 0);
        dest.writeByte(brightnessLow ? (byte) 1 : 0);
        dest.writeByte(autoSync ? (byte) 1 : 0);
        dest.writeByte(vibrate ? (byte) 1 : 0);
        dest.writeByte(notify ? (byte) 1 : 0);
        dest.writeByte(lockScreen ? (byte) 1 : 0);

    }

    protected BatteryModeBean(Parcel in1) {
        this.titleIndex = in1.readInt();
        // Any nonzero byte reads as true, which matches the 1 or 0 written for each flag.
        this.enabled = in1.readByte() != 0;
        this.minLevel = in1.readInt();
        this.maxLevel = in1.readInt();
        this.timeoutMinutes = in1.readInt();
        this.wifiOff = in1.readByte() != 0;
        this.bluetoothOff = in1.readByte() != 0;
        this.brightnessLow = in1.readByte() != 0;
        this.autoSync = in1.readByte() != 0;
        this.vibrate = in1.readByte() != 0;
        this.notify = in1.readByte() != 0;
        this.lockScreen = in1.readByte() != 0;

    }

    /**
     * BatteryModeDetailActivity uses this to index its titleResIds array, so the value must stay
     * within 0 to 3.
     */
    int titleIndex;

    boolean enabled;
    int minLevel;
    int maxLevel;
    int timeoutMinutes;
    boolean wifiOff;
    boolean bluetoothOff;
    boolean brightnessLow;
    boolean autoSync;
    boolean vibrate;
    boolean notify;
    boolean lockScreen;

    BatteryModeBean() {

    }

}
