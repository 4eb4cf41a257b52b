// Stand-in for the Zendesk SDK's UploadProvider (help-desk server not available here): keeps uploaded attachments in memory, keyed by the token it issues.
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UploadProvider {
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    /**
     * The mime type is ignored and the bytes stay in memory, unlike the Zendesk SDK, which uploads
     * the file to the help desk.
     */
    public void uploadAttachment(String fileName, File file, String mimeType, final ZendeskCallback<UploadResponse> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            if (file == null) {
                throw new IOException("no file for " + fileName);
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            final String token = UUID.randomUUID().toString().replace("-", "");
            uploads.put(token, bytes);
            main.post(() -> callback.onSuccess(new UploadResponse(token)));
        } catch (IOException e) {
            final ErrorResponse error = new ErrorResponse("upload failed: " + e.getMessage());
            main.post(() -> callback.onError(error));
        }
    }

    /** The bytes kept for an issued token, or null when the token was never issued. */
    public byte[] getUpload(String token) {
        return token == null ? null : uploads.get(token);
    }
}
