/*
 * Parcelable creator for BatteryModeBean. The bean's Parcel constructor must read the fields in
 * the same order writeToParcel writes them.
 */
package com.valdevo.kubattery.mode;

import android.os.Parcel;
import android.os.Parcelable;

// Rebuilds a BatteryModeBean from the parcel written by writeToParcel
class BatteryModeBeanCreator implements Parcelable.Creator<BatteryModeBean> {

    @Override
    public BatteryModeBean createFromParcel(Parcel in) {
        return new BatteryModeBean(in);
    }

    @Override
    public BatteryModeBean[] newArray(int size) {
        // Only allocates the array, with every slot null.
        return new BatteryModeBean[size];
    }
}
