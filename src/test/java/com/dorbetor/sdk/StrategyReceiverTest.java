/*
 * Checks the install-referrer path end to end. A referrer broadcast is resolved against the
 * receivers the manifest declares, and the single match is instantiated and given the intent.
 * StrategySdk is then asked for the utm source, and the raw referrer is read back from
 * preferences. The static StrategySdk instance is cleared before each test, so getInstance builds
 * one that sees only what that test stored.
 */
package com.dorbetor.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorbetor.core.util.PrefsUtils;

import com.valdevo.battery.core.CoreTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StrategyReceiverTest extends CoreTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshSdk() {
        // Without this, a StrategySdk built by an earlier test would carry over into this one and
        // could answer with that test's source.
        ReflectionHelpers.setStaticField(StrategySdk.class, "instance", null);
    }

    /** Delivers the referrer to the receivers the manifest declares for it, as the store does. */
    private void referrer(String referrer) throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must be declared for this action and package. The test then calls
        // that receiver directly, rather than through a real broadcast.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    @Test
    public void installReferrerIsStoredAndSdkGivesItsUtmSourceBack() throws Exception {
        // The referrer arrives percent-encoded. getUtmSource must decode it to give "ads", while
        // preferences keep the encoded text exactly as received.
        referrer("utm_source%3Dads%26utm_medium%3Dbanner");
        assertEquals("ads", StrategySdk.getInstance(app).getUtmSource());
        assertEquals("utm_source%3Dads%26utm_medium%3Dbanner",
                PrefsUtils.getPrefs(app).getString("sp_key_install_referrer", ""));
    }

    @Test
    public void firstUtmSourceWinsOverLaterReferrers() throws Exception {
        referrer("utm_source=store&utm_medium=organic");
        // A second referrer in the same process must not replace anything: both the stored
        // referrer and the utm source stay those of the first one.
        referrer("utm_source=other&utm_medium=cpc");
        assertEquals("store", StrategySdk.getInstance(app).getUtmSource());
        assertEquals("utm_source=store&utm_medium=organic",
                PrefsUtils.getPrefs(app).getString("sp_key_install_referrer", ""));
    }
}
