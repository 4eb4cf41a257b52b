// Stand-in for Play services' Result (Play services not available here): anything that carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
