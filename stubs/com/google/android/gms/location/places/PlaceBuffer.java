// Stand-in for the Places API's PlaceBuffer (Play services not available here).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class PlaceBuffer extends DataBuffer<Place> {
    PlaceBuffer(Status status, List<Place> places) {
        super(status, places);
    }
}
