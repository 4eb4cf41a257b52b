// Stand-in for the Umeng push SDK's PushAgent (push server not available here): registers the device, keeps aliases and
// hands pushed messages to the app's handlers; deliverMessage and clickNotification are the push server's side.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    /** Alias type to the aliases set for it. */
    public final Map<String, Set<String>> aliases = new ConcurrentHashMap<>();
    public int appStarts;
    private String resourcePackageName;
    private String registrationId = "";
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void onAppStart() {
        appStarts++;
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void enable(final IUmengRegisterCallback callback) {
        synchronized (this) {
            if (registrationId.isEmpty()) {
                registrationId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        final String id = registrationId;
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegistered(id));
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setAlias(String alias, String type) {
        aliases.computeIfAbsent(type, t -> ConcurrentHashMap.newKeySet()).add(alias);
    }

    public void setExclusiveAlias(String alias, String type) {
        Set<String> set = ConcurrentHashMap.newKeySet();
        set.add(alias);
        aliases.put(type, set);
    }

    public void deleteAlias(String alias, String type) {
        Set<String> set = aliases.get(type);
        if (set != null) {
            set.remove(alias);
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    /** The push server sends a custom message to this device. */
    public void deliverMessage(UMessage msg) {
        if (messageHandler != null) {
            messageHandler.dealWithCustomMessage(context, msg);
        }
    }

    /** The user clicks the notification of a pushed message. */
    public void clickNotification(UMessage msg) {
        if (notificationClickHandler != null) {
            notificationClickHandler.dealWithCustomAction(context, msg);
        }
    }
}
