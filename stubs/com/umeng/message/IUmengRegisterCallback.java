// Stand-in for the Umeng push SDK's IUmengRegisterCallback (push server not available here): told the registration id.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
