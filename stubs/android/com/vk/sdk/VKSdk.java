/*
 * Stand-in for the VK SDK (com.vk:androidsdk). Sign-in services are not rebuilt here: this holds
 * only the members the app calls. A login asks the installed VK app for a token through an
 * activity; its answer comes back as an activity result: RESULT_OK with the "access_token",
 * "user_id" and (for the "email" scope) "email" extras is a token, an "error" extra an API error,
 * anything else a cancel.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public final class VKSdk {

    public static final String ACTION_LOGIN = "com.vk.sdk.LOGIN";
    public static final int REQUEST_CODE = 0xf228;
    public static final String EXTRA_APP_ID = "client_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR = "error";

    private static int appId;

    private VKSdk() {
    }

    public static void customInitialize(final Context context, final int appId, final String apiVersion) {
        VKSdk.appId = appId;
    }

    public static void login(final Activity activity, final String... scope) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_SCOPE, String.join(",", scope)), REQUEST_CODE);
    }

    /**
     * @return true when the result answered a login
     */
    public static boolean onActivityResult(final int requestCode, final int resultCode, final Intent data,
                                           final VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN)) {
            callback.onResult(new VKAccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                    data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_EMAIL)));
        } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new VKError(VKError.VK_API_ERROR,
                    new VKError(VKError.VK_API_ERROR, null, new Exception(data.getStringExtra(EXTRA_ERROR))), null));
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED, null, null));
        }
        return true;
    }
}
