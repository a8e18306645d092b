/*
 * Stand-in for the Facebook login SDK (com.facebook.android:facebook-login). Sign-in services are
 * not rebuilt here: this holds only the members the app calls. A login asks the installed Facebook
 * app for a token through an activity; its answer comes back as an activity result, which the
 * CallbackManager hands to the registered callback: RESULT_OK with the "access_token" and
 * "user_id" extras is a success, RESULT_CANCELED a cancel, anything else an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(final CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE,
                (resultCode, data) -> deliver(resultCode, data, callback));
    }

    public void unregisterCallback(final CallbackManager callbackManager) {
        ((CallbackManager.Impl) callbackManager).unregisterCallback(REQUEST_CODE);
    }

    /**
     * Nothing is kept between logins, so there is nothing to forget.
     */
    public void logOut() {
    }

    public void logInWithReadPermissions(final Activity activity, final Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    private static boolean deliver(final int resultCode, final Intent data,
                                   final FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN)) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID))));
        } else {
            callback.onError(new FacebookException("Facebook login failed"));
        }
        return true;
    }
}
