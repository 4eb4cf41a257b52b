// Stand-in for the Facebook SDK's AccessToken (Facebook not available here): the token of the
// current login, which LoginManager.logOut() forgets.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept only in this field for the life of the process; the Facebook SDK's
     * setCurrentAccessToken also saves it on the device.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
