// Stand-in for Google sign-in's GoogleSignInClient (Play services not available here): the
// sign-in intent opens GoogleSignInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, GoogleSignInActivity.class)
                .putStringArrayListExtra(GoogleSignInActivity.EXTRA_REQUESTS, options.requests);
    }

    // No account is kept signed in here, so signing out is done at once.
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
