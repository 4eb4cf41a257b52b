// Stand-in for Twitter Kit's TwitterAuthClient (Twitter Kit and Twitter's servers are not
// available here): authorize opens TwitterLoginActivity for a result, and onActivityResult turns
// its answer into a session or a failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 7002;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(activity, TwitterLoginActivity.class), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) return;
        Callback<TwitterSession> answer = callback;
        callback = null;
        String token = data == null ? null : data.getStringExtra(TwitterLoginActivity.EXTRA_TOKEN);
        String secret = data == null ? null : data.getStringExtra(TwitterLoginActivity.EXTRA_SECRET);
        // Any non-empty typed token and secret make a session, with no server check, unlike
        // Twitter's real flow; Back gives no data and so the default failure message.
        if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty() && secret != null && !secret.isEmpty()) {
            String userName = data.getStringExtra(TwitterLoginActivity.EXTRA_USER_NAME);
            answer.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret), userName)));
        } else {
            String error = data == null ? null : data.getStringExtra(TwitterLoginActivity.EXTRA_ERROR);
            answer.failure(new TwitterException(error != null ? error : "authorization failed or cancelled"));
        }
    }
}
