// Stand-in for Play services' ConnectionResult (Play services not available here): the stand-in
// GoogleApiClient always connects, so no failure result is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
