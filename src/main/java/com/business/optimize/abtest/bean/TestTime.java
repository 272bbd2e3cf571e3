/*
 * Holds one A/B test period, a function id with integer start and end times, and writes it as a
 * JSON object string with keys fun, start_time and end_time; ABBean.toJson parses that string back
 * into a JSONObject for each period.
 */
package com.business.optimize.abtest.bean;

import com.business.scene.utils.DebugFlags;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AB测试的时间段
 */
public class TestTime {

    public static final String TEST_TIME_ENDTIME = "end_time";//结束时间
    public static final String TEST_TIME_FUN = "fun";//功能项
    public static final String TEST_TIME_STARTTIME = "start_time";//起始时间
    private String fun;//功能项fun_id
    private int start_time;//起始时间
    private int end_time;//结束时间

    public int getEnd_time() {
        return end_time;
    }

    public String getFun() {
        return fun;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            // A null fun makes org.json drop the "fun" key, so readers must treat it as optional.
            object.put(TEST_TIME_FUN, fun);
            object.put(TEST_TIME_STARTTIME, start_time);
            object.put(TEST_TIME_ENDTIME, end_time);
        } catch (JSONException e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    @Override
    public String toString() {
        // The integer times are wrapped in quotes here although the JSON form writes them as
        // numbers.
        return "TestTime{" + "fun='" + fun + '\'' + ", start_time='" + start_time + '\'' + ", end_time='" + end_time + '\'' + '}';
    }
}
