/*
 * Stand-in for the Facebook login SDK (sign-in services are not rebuilt here; see
 * login/LoginManager): the token a login answered with and the user it belongs to.
 */
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(final String token, final String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
