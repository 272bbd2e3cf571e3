/*
 * Holds one A/B test case (parameter name, function id, status, user type and a list of TestTime
 * periods) and turns it into a JSON string keyed by the ABBEAN_* constants. The periods are
 * written by calling each TestTime's own toJson and embedding the result, so both classes must
 * agree on that string being a JSON object.
 */
package com.business.optimize.abtest.bean;

import com.business.scene.utils.DebugFlags;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义对应的AB测试案例类
 */
public class ABBean {

    public static final String ABBEAN_VALUE = "value";//测试参数名
    public static final String ABBEAN_STATUS = "status";//测试状态
    public static final String ABBEAN_TESTTIMES = "attach";//测试时间段
    public static final String ABBEAN_USERTYPE = "user_type";//用户类型
    public static final String ABBEAN_FUN = "fun";//功能项fun_id

    private String value;//测试参数名name
    private String fun;//功能项fun_id
    private int status;//状态
    private int user_type;//用户类型
    /**
     * May be null; toJson then leaves the "attach" key out, because org.json removes a key when
     * asked to put a null value.
     */
    private List<com.business.optimize.abtest.bean.TestTime> testTimes;

    public String getFun() {
        return fun;
    }

    public int getStatus() {
        return status;
    }

    public List<com.business.optimize.abtest.bean.TestTime> getTestTimes() {
        return testTimes;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getValue() {
        return value;
    }

    public void setFun(String fun) {
        // Trimming lets fun ids match without surrounding whitespace; null is stored unchanged,
        // and toJson then omits the "fun" key.
        this.fun = fun != null ? fun.trim() : fun;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTestTimes(List<com.business.optimize.abtest.bean.TestTime> testTimes) {
        this.testTimes = testTimes;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(ABBEAN_VALUE, value);
            object.put(ABBEAN_FUN, fun);
            object.put(ABBEAN_USERTYPE, user_type);
            object.put(ABBEAN_STATUS, status);
            // Each period is written as its own JSON object, so readers get an array, not text.
            JSONArray times = null;
            if (testTimes != null) {
                times = new JSONArray();
                for (com.business.optimize.abtest.bean.TestTime time : testTimes) {
                    // A null element in the list throws NullPointerException here, which the
                    // JSONException handler below does not catch.
                    times.put(new JSONObject(time.toJson()));
                }
            }
            object.put(ABBEAN_TESTTIMES, times);
        } catch (JSONException e) {
            if (DebugFlags.DEBUG && DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }
        return object.toString();
    }

    @Override
    public String toString() {
        // user_type is not part of this text form, only of the JSON form.
        return "ABBean{" + "value='" + value + '\'' + ", fun='" + fun + '\'' + ", status=" + status + ", testTimes=" + testTimes + '}';
    }
}
