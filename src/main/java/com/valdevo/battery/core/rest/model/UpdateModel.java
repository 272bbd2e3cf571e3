/*
 * Gson fills these public fields by name from the reply's JSON. The nested "data" object becomes
 * an UpdateResultInfo.
 */
package com.valdevo.battery.core.rest.model;

/**
 * Reply of the update check; data is null when no newer version exists.
 */
public class UpdateModel {
    public UpdateResultInfo data;

    public static class UpdateResultInfo {
        /** Version name of the newer version. */
        public String vname;
        /** Its change log. */
        public String vlog;
    }
}
