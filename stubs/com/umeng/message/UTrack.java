// Stand-in for the Umeng push SDK's UTrack (push server not available here): keeps the messages counted as clicked or dismissed.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UTrack {
    private static UTrack instance;
    public final List<UMessage> clicked = new CopyOnWriteArrayList<>();
    public final List<UMessage> dismissed = new CopyOnWriteArrayList<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        clicked.add(msg);
    }

    public void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg);
    }
}
