/*
 * Carries a scene's fun id and click mode between components as a Parcelable, so the pair can
 * travel inside an Intent extra.
 */
package com.business.scene.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the Wi-Fi card is shown for: the scene's fun id and how a tap reaches the ad ("1": the
 * install button only, otherwise the whole card).
 */
public class WifiSceneCase implements Parcelable {
    public int funId;
    public String clickMode;

    public WifiSceneCase(int funId, String clickMode) {
        this.funId = funId;
        this.clickMode = clickMode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, the int first and then the
     * string; changing one order without the other mixes up the values.
     */
    protected WifiSceneCase(Parcel in) {
        funId = in.readInt();
        clickMode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(funId);
        dest.writeString(clickMode);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling; newArray
     * only allocates empty slots.
     */
    public static final Creator<WifiSceneCase> CREATOR = new Creator<WifiSceneCase>() {
        @Override
        public WifiSceneCase createFromParcel(Parcel in) {
            return new WifiSceneCase(in);
        }

        @Override
        public WifiSceneCase[] newArray(int size) {
            return new WifiSceneCase[size];
        }
    };
}
