/*
 * Writes each analytics event to the local log, then sends it with its parameters to Flurry.
 */
package com.dorvetec.ohbike.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryUtil {

    public static void setLogEvent(String eventKey, HashMap<String, String> params) {
        LogUtil.e("FlurryUtil", eventKey + " " + params);
        FlurryAgent.logEvent(eventKey, params);
    }
}
