// Stand-in for the Umeng push SDK's UmengMessageHandler (push server not available here): receives custom messages.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public abstract class UmengMessageHandler {
    public abstract void dealWithCustomMessage(Context context, UMessage msg);
}
