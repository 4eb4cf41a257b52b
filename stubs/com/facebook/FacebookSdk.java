// Stand-in for the Facebook SDK's FacebookSdk (the Facebook app and servers are not available
// here): keeps the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    /**
     * Only keeps the context; the Facebook SDK's sdkInitialize also reads the app id from the
     * manifest.
     */
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
