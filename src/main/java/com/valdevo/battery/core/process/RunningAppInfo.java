/*
 * Holds one running app: its label, package, pids and flags, filled in by the ProcessManager
 * listings, plus the score, CPU times and percent from the usage ranking. Only the ranking fields,
 * the label, the package, the system flag and the ApplicationInfo are written to a Parcel; pids,
 * memory, start time, launchable and selected are not carried across.
 */
package com.valdevo.battery.core.process;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RunningAppInfo implements Parcelable {

    public String label;
    public String packageName;
    public boolean isLaunchable;
    public float percent;
    public int score;
    public long userTime;
    public long systemTime;
    public boolean isSystem;
    public ApplicationInfo applicationInfo;
    public boolean selected;
    public ArrayList<Integer> pids;
    public long memoryUsage;
    /**
     * When the app's service was started (elapsed realtime, ms); AutoStartDao counts a change as a new
     * start.
     */
    public long startTime;

    public RunningAppInfo() {
        pids = new ArrayList<Integer>();
    }


    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field by field, so a new field has to be
     * added at the same position in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.packageName);
        // The boolean is stored as a byte, 1 for true, and reading treats any non-zero byte as
        // true.
        dest.writeByte((byte) (this.isSystem ? 1 : 0));
        dest.writeParcelable(this.applicationInfo, flags);
        dest.writeFloat(this.percent);
        dest.writeInt(this.score);
        dest.writeLong(this.userTime);
        dest.writeLong(this.systemTime);
    }

    public RunningAppInfo(Parcel in) {
        this.label = in.readString();
        this.packageName = in.readString();
        this.isSystem = in.readByte() != 0;
        this.applicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        this.percent = in.readFloat();
        this.score = in.readInt();
        this.userTime = in.readLong();
        this.systemTime = in.readLong();
    }

    public static final Creator<RunningAppInfo> CREATOR = new Creator<RunningAppInfo>() {
        @Override
        public RunningAppInfo createFromParcel(Parcel source) {
            return new RunningAppInfo(source);
        }

        @Override
        public RunningAppInfo[] newArray(int size) {
            return new RunningAppInfo[size];
        }
    };
}
