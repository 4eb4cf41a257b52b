// Stand-in for the Zendesk SDK's UploadResponse (help-desk server not available here): the token of an uploaded attachment.
package com.zendesk.sdk.model.request;

public class UploadResponse {
    private final String token;

    public UploadResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
