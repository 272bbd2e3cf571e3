/*
 * A plain holder with public mutable fields and no checks. SceneManager's customLockIcon methods
 * build one for each slot and pass the same icon id for both the speed and the full stage.
 */
package com.business.scene.bean;

import com.business.scene.LockIconOnClickListener;

/**
 * One charge-stage tab: the icon it shows in each stage (speed, continuous, trickle, full), its
 * title and what a tap on it does.
 */
public class SpeedData {
    public int speedStateIcon;
    public int continuousStateIcon;
    public int trickleStateIcon;
    public int fullStateIcon;
    public String title;
    /**
     * It may be null, because the constructor stores it as given.
     */
    public LockIconOnClickListener listener;

    public SpeedData(int speedStateIcon, int continuousStateIcon, int trickleStateIcon, int fullStateIcon,
                     String title, LockIconOnClickListener listener) {
        this.speedStateIcon = speedStateIcon;
        this.continuousStateIcon = continuousStateIcon;
        this.trickleStateIcon = trickleStateIcon;
        this.fullStateIcon = fullStateIcon;
        this.title = title;
        this.listener = listener;
    }
}
