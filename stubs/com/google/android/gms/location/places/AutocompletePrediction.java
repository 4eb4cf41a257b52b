// Stand-in for the Places API's AutocompletePrediction (Play services not available here): a
// place's name, address and id; the style for matched text is not applied.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String name;
    private final String address;

    AutocompletePrediction(String placeId, String name, String address) {
        this.placeId = placeId;
        this.name = name;
        this.address = address;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return name;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return address;
    }

    public String getPlaceId() {
        return placeId;
    }
}
