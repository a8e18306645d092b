/*
 * Stand-in for the Facebook login SDK (sign-in services are not rebuilt here; see
 * login/LoginManager): receives the outcome of a login.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
