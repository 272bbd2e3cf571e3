/*
 * Plain pair of a name and an integer value.
 */
package com.valdevo.battery.core.battery;

public class NamedValue {
    public String name;
    public int value;

    public NamedValue(){

    }

    public NamedValue(String name,int value){
        this.name=name;
        this.value=value;
    }
}
