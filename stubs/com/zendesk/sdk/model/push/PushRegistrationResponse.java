// Stand-in for the Zendesk SDK's PushRegistrationResponse (help-desk server not available here): the identifier registered for help-desk push.
package com.zendesk.sdk.model.push;

public class PushRegistrationResponse {
    private final String identifier;

    public PushRegistrationResponse(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
