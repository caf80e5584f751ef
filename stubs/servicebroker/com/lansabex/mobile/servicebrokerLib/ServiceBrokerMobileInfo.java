// Stand-in of the maker's closed service-broker client library (not the real one).
package com.lansabex.mobile.servicebrokerLib;

import android.content.Context;
import android.util.Log;

/**
 * The client's settings; the stand-in keeps the debug switch, which logs each settings change.
 */
public class ServiceBrokerMobileInfo {
    private final Context context;
    private boolean debugMode;

    public ServiceBrokerMobileInfo(Context context) {
        this.context = context;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        if (debugMode) {
            Log.d("ServiceBrokerMobileInfo", "debug mode on for " + context.getPackageName());
        }
    }
}
