// Stand-in for Play services' Places (Play services not available here): the places service is
// the stand-in GeoDataApi, which searches places.json beside it.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
}
