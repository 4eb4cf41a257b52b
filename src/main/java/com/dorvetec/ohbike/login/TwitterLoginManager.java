package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Runs the Twitter authorization and hands its result to the context, which must be an Activity
 * that implements TwitterLoginCallback.
 */
public class TwitterLoginManager {
    private final Context mContext;
    private final TwitterAuthClient authClient;

    public TwitterLoginManager(Context context) {
        mContext = context;
        // One client per manager, because the same client must later receive onActivityResult.
        authClient = new TwitterAuthClient();
    }

    public void logIn() {
        // Throws unless the context is an Activity. The TwitterLoginCallback casts run only when
        // the answer comes, and they fail then if the context does not implement it.
        authClient.authorize((Activity) mContext, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                ((TwitterLoginCallback) mContext).onTwitterSuccess(result);
            }

            @Override
            public void failure(TwitterException exception) {
                ((TwitterLoginCallback) mContext).onTwitterFailed(exception);
            }
        });
    }

    /**
     * Must be called from the Activity's onActivityResult, or the answer never arrives.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        authClient.onActivityResult(requestCode, resultCode, data);
    }
}
