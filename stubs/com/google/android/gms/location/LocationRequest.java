// Stand-in for Play services' LocationRequest (Play services not available here): the app only
// declares a field of this type.
package com.google.android.gms.location;

public class LocationRequest {
}
