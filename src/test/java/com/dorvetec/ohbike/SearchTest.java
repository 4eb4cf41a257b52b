/*
 * Tests place search on the map page and the saved search history. A Geocoder shadow installed
 * through @Config answers every reverse lookup with one fixed street, so the page's
 * current-location text is predictable. history() decodes the most recent setSearchHistory message
 * sent to the page. The tests cover search results, moving the map to a chosen place, clearing the
 * history, and keeping only the five most recent distinct words in both the page and shared
 * preferences.
 */
package com.dorvetec.ohbike;

import android.location.Address;
import android.location.Geocoder;
import android.util.Base64;

import com.dorvetec.vbike.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@Config(shadows = SearchTest.StreetGeocoder.class)
public class SearchTest extends MapAppTest {

    /** The device's geocoder (ShadowGeocoder is final and answers per instance): every place is on Xinyi Road. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Xinyi Road, Taipei");
            return Collections.singletonList(address);
        }
    }

    /** What the page's search history shows (setSearchHistory, Base64 of {"words": [...]}). */
    private String history() {
        // Keeps the last matching message so that it reflects the latest getSearchHistory; if none
        // matches, url stays null and substring throws NullPointerException.
        String url = null;
        for (String call : told()) {
            if (call.contains("'setSearchHistory'")) url = call;
        }
        // The Base64 payload lies between the first "','" and the final quote; escaped line breaks
        // from Base64.DEFAULT wrapping are removed before decoding.
        String b64 = url.substring(url.indexOf("','") + 3, url.lastIndexOf("'")).replace("\\n", "");
        return new String(Base64.decode(b64, Base64.DEFAULT));
    }

    @Test
    public void placeSearchAndHistory() {
        launchWithLocation();
        gps(25.0335, 121.5640);
        activity.locationsearchwithword("Taipei 101");
        idle(10);
        assertTrue(toldWith("setlocationsearchresult").contains("\"location\":\"taipei-101\""));
        activity.setsearchlocationfinaldata("taipei-main-station");
        idle(10);
        // Choosing taipei-main-station centres the camera at 25.0478, 121.517 with zoom 18.
        assertEquals("lat/lng: (25.0478,121.517)", map().getCameraPosition().target.toString());
        assertEquals(18f, map().getCameraPosition().zoom, 0);
        activity.redicttosearchpage();
        waitForTold("setSearchLocation('Xinyi Road, Taipei')");
        call("addSearchHistory", b64("Taipei 101"));
        call("getSearchHistory");
        assertEquals("{\"words\":[\"Taipei 101\"]}", history());
        call("clearSearchHistory");
        call("getSearchHistory");
        assertEquals("{\"words\":[]}", history());
    }

    @Test
    public void searchHistoryKeepsTheLastFiveWithoutRepeats() {
        launch();
        // Trace: a, b, c gives [a,b,c]; the repeated a is dropped and does not move; d and e give
        // [a,b,c,d,e]; f pushes out the oldest, a, leaving [b,c,d,e,f].
        for (String word : new String[]{"a", "b", "c", "a", "d", "e", "f"}) {
            call("addSearchHistory", b64(word));
        }
        call("getSearchHistory");
        assertEquals("{\"words\":[\"b\",\"c\",\"d\",\"e\",\"f\"]}", history());
        // The same list is persisted as a JSON array string under the history key in its own
        // preferences file.
        String saved = activity.getSharedPreferences(activity.getString(R.string.key_user_search_history), 0)
                .getString(activity.getString(R.string.key_word_user_search_history), null);
        assertEquals("[\"b\",\"c\",\"d\",\"e\",\"f\"]", saved);
    }
}
