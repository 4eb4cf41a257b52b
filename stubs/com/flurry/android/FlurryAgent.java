// Stand-in for the Flurry analytics SDK (Flurry's servers can't be reached here): logged events
// are kept in memory, in order, with the location set last; a run reads them with getLoggedEvents().
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final List<Event> events = new ArrayList<>();
    private static boolean logEnabled;
    private static float latitude = Float.NaN;
    private static float longitude = Float.NaN;

    public static class Event {
        public final String name;
        public final Map<String, String> params;
        public final float latitude;
        public final float longitude;

        Event(String name, Map<String, String> params, float latitude, float longitude) {
            this.name = name;
            this.params = params;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, Collections.<String, String>emptyMap());
    }

    /**
     * Returns void, where Flurry's logEvent returns a FlurryEventRecordStatus, and nothing is
     * queued for upload.
     */
    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        Map<String, String> params = parameters == null ? new HashMap<String, String>() : new HashMap<>(parameters);
        events.add(new Event(eventId, Collections.unmodifiableMap(params), latitude, longitude));
        if (logEnabled) Log.i(TAG, "event " + eventId + " " + params);
    }

    public static synchronized void setLocation(float lat, float lng) {
        latitude = lat;
        longitude = lng;
    }

    public static synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        /**
         * The context is unused and the key is only logged; Flurry's build starts its agent and
         * reporting for that key.
         */
        public void build(Context context, String apiKey) {
            synchronized (FlurryAgent.class) {
                FlurryAgent.logEnabled = logEnabled;
            }
            if (logEnabled) Log.i(TAG, "session started for key " + apiKey);
        }
    }
}
