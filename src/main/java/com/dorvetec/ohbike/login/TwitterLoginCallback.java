/*
 * Login result callbacks: success and failure for a Twitter session and for a Google sign-in
 * account; GoogleLoginManager calls the Google pair.
 */
package com.dorvetec.ohbike.login;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public interface TwitterLoginCallback {
    void onTwitterSuccess(Result<TwitterSession> session);
    void onTwitterFailed(TwitterException exception);
    void onGoogleLoginFailed();
    void onGoogleLoginSuccess(GoogleSignInAccount googleSignInAccount);
}
