// Stand-in for Crashlytics (its servers can't be reached here): a plain Fabric kit.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Reports no crashes, and has none of Crashlytics' static log or logException calls.
 */
public class Crashlytics extends Kit {
}
