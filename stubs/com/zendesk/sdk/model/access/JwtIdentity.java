// Stand-in for the Zendesk SDK's JwtIdentity (help-desk server not available here): an identity given by a JWT string.
package com.zendesk.sdk.model.access;

public class JwtIdentity implements Identity {
    private final String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }

    @Override
    public String toString() {
        return "jwt:" + jwtUserIdentifier;
    }
}
