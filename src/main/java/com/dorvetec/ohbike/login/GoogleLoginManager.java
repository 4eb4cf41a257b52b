/*
 * Drives Google sign-in through one shared instance: getGoogleLoginManager builds a client asking
 * for id, ID token and email, and stores the caller as the result listener. googleBeginLogin
 * launches the sign-in screen with request code GOOGLE_LOGIN, and the host activity must pass its
 * result to getSignedInAccountResult, which reports the account or a failure to that listener.
 * googleLogOut signs out and only logs the outcome.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.dorvetec.vbike.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GoogleLoginManager {

    private final GoogleSignInClient client;
    public static GoogleLoginManager googleLoginManager;
    /**
     * Request code for startActivityForResult; getSignedInAccountResult ignores results carrying
     * any other code.
     */
    public static int GOOGLE_LOGIN = 9001;
    /**
     * Listener shared by all callers; the context from the latest getGoogleLoginManager call
     * replaces it.
     */
    public static TwitterLoginCallback callback;

    /**
     * Private, so instances come only from getGoogleLoginManager, which builds the options once
     * while googleLoginManager is unset.
     */
    private GoogleLoginManager(Context mContext) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestIdToken(mContext.getResources().getString(R.string.google_login_client_key))
                .requestEmail()
                .build();
        client = GoogleSignIn.getClient(mContext, gso);
    }

    public static GoogleLoginManager getGoogleLoginManager(Context mContext) {
        if (googleLoginManager == null)
            googleLoginManager = new GoogleLoginManager(mContext);
            // Outside the if, so it runs on every call; mContext must implement
            // TwitterLoginCallback or the cast throws ClassCastException.
            callback = (TwitterLoginCallback) mContext;
        return googleLoginManager;
    }

    public void googleBeginLogin(Context mContext) {
        if (client == null || googleLoginManager == null)
            getGoogleLoginManager(mContext);
        Intent signInIntent = client.getSignInIntent();
        if (mContext instanceof Activity) {
            // Any Activity reaching here must be a WXEntryActivity or the cast throws; a
            // non-Activity context starts nothing.
            WXEntryActivity act = (WXEntryActivity) mContext;
            act.startActivityForResult(signInIntent, GOOGLE_LOGIN);
        }
    }

    public void googleLogOut(Context mContext) {
        if (client == null)
            getGoogleLoginManager(mContext);
        // Sign-out completes asynchronously; success and failure are only logged, so the listener
        // hears nothing.
        client.signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogUtil.e("deffwfe", "退出成功");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogUtil.e("deffwfe", e.getMessage());
                    }
                });
    }

    public void getSignedInAccountResult(int requestCode, Intent data) {
        if (requestCode == GOOGLE_LOGIN) {
            // Reads the account from the returned Intent; the listeners below fire later, when the
            // task completes.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                    if (callback != null) {
                        callback.onGoogleLoginSuccess(googleSignInAccount);
                    }
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    LogUtil.e("dewfwf", e.getMessage());
                    // The listener gets no exception detail; the message is only logged.
                    if (callback != null) {
                        callback.onGoogleLoginFailed();
                    }
                }
            });

        }
    }
}
