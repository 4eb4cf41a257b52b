// Stand-in for the Zendesk SDK's Identity (help-desk server not available here): who the tickets come from.
package com.zendesk.sdk.model.access;

public interface Identity {
}
