// Stand-in for the Facebook SDK's LoginManager (the Facebook app and servers are not available
// here): logging in opens FacebookActivity for a result; its answer reaches the registered
// callback through CallbackManager.onActivityResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 7001;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
                String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
                    AccessToken accessToken = new AccessToken(token);
                    AccessToken.setCurrentAccessToken(accessToken);
                    // The result holds only the token, whereas the SDK's LoginResult also carries
                    // the granted and declined permission sets.
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the current access token is cleared; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
