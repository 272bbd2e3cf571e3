/*
 * Copies StrategySdk's debug switch into Logger, once per init call.
 */
package com.dorbetor.core.setup;

import com.dorbetor.core.util.Logger;
import com.dorbetor.sdk.StrategySdk;

public class SdkSetup {
    public static void init() {
        Logger.setDebug(StrategySdk.isOpenDebug());
    }
}
