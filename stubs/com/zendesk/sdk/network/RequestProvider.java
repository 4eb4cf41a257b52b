// Stand-in for the Zendesk SDK's RequestProvider (help-desk server not available here): stores tickets in memory and gives each a new id.
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class RequestProvider {
    private final UploadProvider uploads;
    private final List<CreateRequest> requests = new ArrayList<>();

    public RequestProvider(UploadProvider uploads) {
        this.uploads = uploads;
    }

    public void createRequest(CreateRequest request, final ZendeskCallback<CreateRequest> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        List<String> tokens = request.getAttachments() == null ? new ArrayList<>() : request.getAttachments();
        for (String token : tokens) {
            if (uploads.getUpload(token) == null) {
                final ErrorResponse error = new ErrorResponse("unknown attachment token: " + token);
                main.post(() -> callback.onError(error));
                return;
            }
        }
        final CreateRequest stored = new CreateRequest();
        stored.setSubject(request.getSubject());
        stored.setDescription(request.getDescription());
        stored.setTags(request.getTags() == null ? null : new ArrayList<>(request.getTags()));
        stored.setCustomFields(request.getCustomFields() == null ? null : new ArrayList<>(request.getCustomFields()));
        stored.setAttachments(new ArrayList<>(tokens));
        synchronized (requests) {
            // Ids count stored tickets from "1", so the third ticket gets "3"; the SDK takes its
            // ids from the help desk instead.
            stored.setId(String.valueOf(requests.size() + 1));
            requests.add(stored);
        }
        main.post(() -> callback.onSuccess(stored));
    }

    /** The stored ticket with this id, or null. */
    public CreateRequest getRequest(String id) {
        synchronized (requests) {
            for (CreateRequest request : requests) {
                if (request.getId().equals(id)) {
                    return request;
                }
            }
        }
        return null;
    }

    /** Every ticket stored so far, oldest first. */
    public List<CreateRequest> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }
}
