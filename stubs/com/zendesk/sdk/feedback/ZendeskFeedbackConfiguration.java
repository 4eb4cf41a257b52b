// Stand-in for the Zendesk SDK's ZendeskFeedbackConfiguration (help-desk server not available here): the contact form's settings; the app passes none.
package com.zendesk.sdk.feedback;

/**
 * Empty here; the Zendesk SDK's interface declares subject, tags and additional info.
 */
public interface ZendeskFeedbackConfiguration {
}
