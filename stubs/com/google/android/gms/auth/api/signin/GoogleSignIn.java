// Stand-in for Google sign-in's GoogleSignIn (Play services not available here): reads the
// answer of GoogleSignInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN);
        if (idToken == null || idToken.isEmpty()) {
            String error = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ERROR);
            // Fails with a plain Exception, where Play services gives an ApiException carrying a
            // status code.
            return Task.forException(new Exception(error != null ? error : "sign-in gave no id token"));
        }
        return Task.forResult(new GoogleSignInAccount(idToken));
    }
}
