/*
 * Adapts the Facebook login SDK to the app's SocialAuthenticator callback. register and unregister
 * attach this object to the shared LoginManager through its own CallbackManager. login starts the
 * SDK flow from the activity held by networkSource. The activity result must then be passed to
 * onActivityResult, which feeds the CallbackManager; the SDK answers through onSuccess, onCancel
 * or onError, and each is forwarded to the app callback. The app id "NO_ID" turns every SDK call
 * off, and login then reports an error instead.
 */
package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.allenex.eventicious.network.NetworkUtils;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FacebookAuthenticator implements FacebookCallback<LoginResult>, SocialAuthenticator {

    private final String appId;
    private final Callback callback;
    private final ActivityResults networkSource;
    /**
     * Created per instance. It delivers results to this object only after register has run and
     * onActivityResult has fed it the activity result.
     */
    private final CallbackManager sdkCallbackManager = CallbackManager.Factory.create();

    public FacebookAuthenticator(final String appId, final ActivityResults networkSource, final Callback callback) {
        this.appId = appId;
        this.networkSource = networkSource;
        this.callback = callback;
    }

    @Override
    public void register() {
        // Objects.equals also accepts a null appId, which does not match "NO_ID" and so is treated
        // as set.
        if (!Objects.equals(appId, "NO_ID")) {
            LoginManager.getInstance().registerCallback(sdkCallbackManager, this);
        }
    }

    @Override
    public void unregister() {
        if (!Objects.equals(appId, "NO_ID")) {
            LoginManager.getInstance().unregisterCallback(sdkCallbackManager);
        }
    }

    @Override
    public void login() {
        // The network check comes first, so with no connection this error is reported even when
        // the app id is "NO_ID".
        if (!NetworkUtils.isNetworkAvailable(networkSource.getActivity())) {
            callback.onError(new IllegalStateException("Network is not available"));
            return;
        }

        if (!Objects.equals(appId, "NO_ID")) {
            final List<String> permissions = new ArrayList<>(2);
            permissions.add("public_profile");
            permissions.add("email");

            // Logging out first clears any stored Facebook session, so the read-permission login
            // starts from a signed-out state.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(networkSource.getActivity(), permissions);
        } else {
            callback.onError(new IllegalStateException("Facebook App ID is not set"));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!Objects.equals(appId, "NO_ID")) {
            sdkCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        final AccessToken token = loginResult.getAccessToken();
        // A success without a token is turned into an error. Otherwise the result carries the
        // token and user id, with a null email because none is read here.
        if (token == null || token.getToken() == null) {
            callback.onError(new IllegalStateException("Facebook auth is successful, but no token received"));
        } else {
            callback.onSuccess(new SocialAuthResult("facebook", token.getToken(), token.getUserId(), null));
        }
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }

    @Override
    public void onError(final FacebookException exception) {
        callback.onError(exception);
    }
}
