/*
 * Wraps the Facebook SDK login flow: the constructor registers the caller's callback on a fresh
 * CallbackManager, and beginLogin starts a read-permission login from an Activity. The result
 * reaches that callback only once the host activity forwards its onActivityResult through
 * setOnActivityResult.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collection;

public class FacebookLoginManager {

    /**
     * Set to true by beginLogin; nothing in this class sets it back, logout included.
     */
    public Boolean isLogin = false;

    private CallbackManager callbackManager;

    public FacebookLoginManager(FacebookCallback<LoginResult> facebookCallback) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    public void beginLogin(Context mContext) {
        isLogin =true;
        Collection<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_about_me");
        LoginManager.getInstance().logInWithReadPermissions((Activity) mContext, permissionNeeds);
    }

    public void setOnActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logout(){
        LoginManager.getInstance().logOut();
    }
}
