// Stand-in for the Zendesk SDK's ZendeskConfig (help-desk server not available here): holds the settings, the identity, the push registrations and the in-process help desk.
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.service.ZendeskCallback;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public enum ZendeskConfig {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();
    private final Set<String> pushIdentifiers = new CopyOnWriteArraySet<>();
    private String zendeskUrl;
    private Identity identity;
    private List<CustomField> customFields;

    /**
     * Keeps only the URL and ignores the other arguments, which the SDK uses to connect to the
     * help desk.
     */
    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }

    /** Fields the contact form adds to the tickets it sends. */
    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    /**
     * Always reports success, as does disablePush; the SDK registers with the help desk and can
     * report an error.
     */
    public void enablePushWithIdentifier(final String identifier, final ZendeskCallback<PushRegistrationResponse> callback) {
        pushIdentifiers.add(identifier);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new PushRegistrationResponse(identifier)));
    }

    public void disablePush(String identifier, final ZendeskCallback<Void> callback) {
        pushIdentifiers.remove(identifier);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(null));
    }

    /** Identifiers registered for help-desk push now. */
    public Set<String> getPushIdentifiers() {
        return pushIdentifiers;
    }

    public ProviderStore provider() {
        return providerStore;
    }

    public static class ProviderStore {
        private final UploadProvider uploadProvider = new UploadProvider();
        private final RequestProvider requestProvider = new RequestProvider(uploadProvider);

        public UploadProvider uploadProvider() {
            return uploadProvider;
        }

        public RequestProvider requestProvider() {
            return requestProvider;
        }
    }
}
