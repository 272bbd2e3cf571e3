/*
 * Holds three animation values (a halo rotation, a breath scale and a breath rotation) and moves
 * them through a Parcel. writeToParcel writes the three floats in a fixed order, and the Parcel
 * constructor reads them back in that same order. CREATOR builds instances and arrays through its
 * own helper methods.
 */
package com.valdevo.kubattery.function.home.darkeyeview;

import android.os.Parcel;
import android.os.Parcelable;

public class DarkAniBean implements Parcelable {

    /**
     * Android's Parcelable machinery looks up this public static CREATOR field by name to rebuild
     * beans from a Parcel, so the field must keep this exact name.
     */
    public static final Creator<DarkAniBean> CREATOR = new Creator<DarkAniBean>() {
        public DarkAniBean createFromParcel(Parcel source) {
            return readBean(source);
        }

        public DarkAniBean[] newArray(int size) {
            return makeArray(size);
        }

        public DarkAniBean readBean(Parcel parcel) {
            return new DarkAniBean(parcel);
        }

        public DarkAniBean[] makeArray(int size) {
            return new DarkAniBean[size];
        }
    };
    public float smallHaloRotate;
    public float purpleBreathScale;
    public float purpleBreathRotate;

    public DarkAniBean(float smallHaloRotate, float purpleBreathScale, float purpleBreathRotate) {
        this.smallHaloRotate = smallHaloRotate;
        this.purpleBreathScale = purpleBreathScale;
        this.purpleBreathRotate = purpleBreathRotate;
    }

    /**
     * The read order must match the write order in writeToParcel. Parcel floats carry no names, so
     * swapping two reads would silently swap the values.
     */
    protected DarkAniBean(Parcel in) {
        this.smallHaloRotate = in.readFloat();
        this.purpleBreathScale = in.readFloat();
        this.purpleBreathRotate = in.readFloat();
    }

    /**
     * Returns 0 because the bean holds only floats and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.smallHaloRotate);
        dest.writeFloat(this.purpleBreathScale);
        dest.writeFloat(this.purpleBreathRotate);

    }

    public String toString() {
        return "DarkAniBean{, mSmallHaloRotate=" + this.smallHaloRotate + ", mPurpleBreathScale=" + this.purpleBreathScale + ", mPurpleBreathRotate=" + this.purpleBreathRotate + '}';
    }
}
