/*
 * Holds a name, a counter and a flag that callers update freely; setCount can reset or overwrite
 * what increment has counted. increment is a plain ++ with no locking, so counting from several
 * threads needs outside synchronization.
 */
package com.valdevo.battery.core.cleaner.model;

/**
 * Named progress counter: count starts at 0 and flag at false, and increment adds one per call.
 */
public class DirNode {

    private String name;
    private int count = 0;
    private boolean flag;

    public DirNode(String name) {
        this.name = name;
        this.flag = false;
    }

    public void increment() {
        ++count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isFlag() {
        return flag;
    }

}
