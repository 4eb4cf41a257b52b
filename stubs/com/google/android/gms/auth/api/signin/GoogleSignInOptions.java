// Stand-in for Google sign-in's GoogleSignInOptions (Play services not available here): the list
// of what the sign-in asks for, shown on the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;

public class GoogleSignInOptions {
    /**
     * Asks for nothing here; the Play services default asks for the user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<String>());

    final ArrayList<String> requests;

    private GoogleSignInOptions(ArrayList<String> requests) {
        this.requests = requests;
    }

    public static class Builder {
        private final ArrayList<String> requests;

        public Builder(GoogleSignInOptions options) {
            requests = new ArrayList<>(options.requests);
        }

        public Builder requestId() {
            requests.add("id");
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            requests.add("id token for " + serverClientId);
            return this;
        }

        public Builder requestEmail() {
            requests.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new ArrayList<>(requests));
        }
    }
}
