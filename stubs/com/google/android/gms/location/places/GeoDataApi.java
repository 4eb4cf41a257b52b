// Stand-in for the Places API's GeoDataApi (Google's places service can't be reached here):
// searches the small place list in places.json beside this file (id, name, address, lat, lng).
// The filter and bounds are not used: the list has no place types, and bounds only bias.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves place lookups from places.json, read from the classpath once on first use and then cached
 * under this object's lock, instead of from the Places web service; a missing or unparsable file
 * throws IllegalStateException where Play services would report a failed Status.
 */
public class GeoDataApi {
    private static final Status PLACE_NOT_FOUND = new Status(1);

    private JSONArray places;

    private synchronized JSONArray places() {
        if (places == null) {
            try (InputStream in = GeoDataApi.class.getResourceAsStream("places.json")) {
                if (in == null) throw new IOException("places.json not on the classpath");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                places = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("places.json unreadable", e);
            }
        }
        return places;
    }

    // Predictions are the places whose name or address contains every word of the query, ignoring case.
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        // The client is never read here, whereas Play services sends the request through it.
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        JSONArray all = places();
        for (int i = 0; i < all.length(); i++) {
            JSONObject place = all.optJSONObject(i);
            String name = place.optString("name");
            String address = place.optString("address");
            boolean matches = true;
            for (String word : words) {
                matches &= name.toLowerCase(Locale.ROOT).contains(word) || address.toLowerCase(Locale.ROOT).contains(word);
            }
            if (matches) predictions.add(new AutocompletePrediction(place.optString("id"), name, address));
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(Status.SUCCESS, predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        JSONArray all = places();
        for (String id : placeIds) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject place = all.optJSONObject(i);
                if (place.optString("id").equals(id)) {
                    found.add(new Place(new LatLng(place.optDouble("lat"), place.optDouble("lng"))));
                }
            }
        }
        return new PendingResult<>(new PlaceBuffer(found.isEmpty() ? PLACE_NOT_FOUND : Status.SUCCESS, found));
    }
}
