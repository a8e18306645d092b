/*
 * Bridges the VK SDK to the app's SocialAuthenticator callback. register initializes the SDK with
 * the host activity's application, and login opens the VK login asking for the email scope. The
 * host must pass activity results to onActivityResult so the SDK can call back onResult or
 * onError. A null app id turns the SDK calls off, and login then reports an error.
 */
package com.allenex.eventicious.ui.registration.social;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allenex.eventicious.api.exception.ApiException;
import com.allenex.eventicious.network.NetworkUtils;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * Wrapper for VKontakte SDK.
 */
@SuppressWarnings("ConstantConditions")
public final class VkAuthenticator implements SocialAuthenticator, VKCallback<VKAccessToken> {

    /**
     * Null means VK sign-in is not configured; every SDK call here checks it first.
     */
    private final Integer appId;
    private final Callback callback;
    private final ActivityResults networkSource;

    public VkAuthenticator(@Nullable final Integer appId, final ActivityResults networkSource,
                           final Callback callback) {
        this.appId = appId;
        this.networkSource = networkSource;
        this.callback = callback;
    }

    @Override
    public void register() {
        if (appId != null) {
            // Initialization runs again on each register, which the presenter calls on every
            // attach.
            VKSdk.customInitialize(networkSource.getActivity().getApplication(), appId, null);
        }
    }

    @Override
    public void unregister() {
        // Do nothing
    }

    @Override
    public void login() {
        // The network check comes first, so with no connection this error wins over a missing app
        // id.
        if (!NetworkUtils.isNetworkAvailable(networkSource.getActivity())) {
            callback.onError(new IllegalStateException("Network is not available"));
            return;
        }

        if (appId != null) {
            VKSdk.login(networkSource.getActivity(), "email");
        } else {
            callback.onError(new IllegalStateException("Vkontakte App ID is not set"));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (appId != null) {
            // Passes this object as the SDK listener, so onResult and onError are called from
            // here.
            VKSdk.onActivityResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onResult(final VKAccessToken token) {
        // TextUtils.isEmpty treats both a null and an empty token string as missing. The email is
        // copied from the token as it is.
        if (token == null || TextUtils.isEmpty(token.accessToken)) {
            callback.onError(new IllegalStateException("Vkontakte auth is successful, but no token received"));
        } else {
            callback.onSuccess(new SocialAuthResult("vk", token.accessToken, token.userId, token.email));
        }
    }

    @Override
    public void onError(final VKError error) {
        // Code -101 wraps the API error's HTTP error in an ApiException whose first two arguments
        // are 0 and null. Code -102 is reported as a cancel rather than an error, and any other
        // code passes on the error's own httpError.
        switch (error.errorCode) {
            case -101:
                callback.onError(new ApiException(0, null, error.apiError.httpError));
                break;

            case -102:
                callback.onCancel();
                break;

            default:
                callback.onError(error.httpError);
                break;
        }
    }

}
