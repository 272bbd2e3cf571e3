package com.business.optimize.abtest.bean;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ABBeanTest {

    @Test
    public void testTimesAreWrittenAsAnArrayOfTimeObjects() throws Exception {
        TestTime time = new TestTime();
        time.setFun("clean");
        time.setStart_time(8);
        time.setEnd_time(20);
        ABBean bean = new ABBean();
        bean.setValue("b");
        bean.setTestTimes(Collections.singletonList(time));

        JSONArray times = new JSONObject(bean.toJson()).getJSONArray(ABBean.ABBEAN_TESTTIMES);
        assertEquals(1, times.length());
        assertEquals(8, times.getJSONObject(0).getInt(TestTime.TEST_TIME_STARTTIME));
        assertEquals(20, times.getJSONObject(0).getInt(TestTime.TEST_TIME_ENDTIME));
    }
}
