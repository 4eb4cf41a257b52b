// Stand-in for Play services' LocationServices (Play services not available here): the app takes
// its fixes from LocationManager and only names this API on its client.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api();
}
