// Stand-in for the push SDK's analytics (no registry serves it, and no analytics server is reached).
package com.mjyun.push.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Logs each event and its params while debug mode is on.
 */
public class Analytics4Push {
    private static boolean debugMode = false;

    public static void setDebugMode(boolean isDebugMode) {
        debugMode = isDebugMode;
    }

    public static void executeAnalytics(Context context, String eventId) {
        executeAnalytics(context, eventId, null);
    }

    public static void executeAnalytics(Context context, String eventId, Map<String, Object> params) {
        if (debugMode) {
            Log.d("Analytics4Push", context.getPackageName() + " event=" + eventId + " params=" + params);
        }
    }
}
