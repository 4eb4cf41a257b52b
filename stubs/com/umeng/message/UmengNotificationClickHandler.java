// Stand-in for the Umeng push SDK's UmengNotificationClickHandler (push server not available here): told when a push notification is clicked.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class UmengNotificationClickHandler {
    public abstract void dealWithCustomAction(Context context, UMessage msg);
}
