// Stand-in for the Zendesk SDK's ErrorResponse (help-desk server not available here): why a call failed.
package com.zendesk.service;

public class ErrorResponse {
    private final String responseBody;

    public ErrorResponse(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        return "ErrorResponse: " + responseBody;
    }
}
