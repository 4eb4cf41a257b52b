// Stand-in for Fabric (its servers can't be reached here): the first call to with() keeps the
// kits it is given; later calls return the same Fabric.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * Kits are only kept here, never started, unlike Fabric, which initializes each one.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric(kits.clone());
        return singleton;
    }
}
