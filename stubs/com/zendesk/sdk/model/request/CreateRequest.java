// Stand-in for the Zendesk SDK's CreateRequest (help-desk server not available here): a ticket as sent and as stored (id set by the help desk).
package com.zendesk.sdk.model.request;

import java.util.List;

public class CreateRequest {
    private String id;
    private String subject;
    private String description;
    private List<String> tags;
    private List<CustomField> customFields;
    private List<String> attachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
