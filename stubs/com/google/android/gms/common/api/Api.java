// Stand-in for Play services' Api (Play services not available here): names an API a
// GoogleApiClient is built with; every stand-in API is always available.
package com.google.android.gms.common.api;

public final class Api {
}
