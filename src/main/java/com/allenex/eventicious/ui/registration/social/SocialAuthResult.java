/*
 * Immutable value holding what a social login produced: the provider key, access token, user id
 * and an optional email.
 */
package com.allenex.eventicious.ui.registration.social;

final class SocialAuthResult implements SocialAuthenticator.AuthResult {

    private final String provider;
    private final String token;
    private final String userId;
    /**
     * Facebook login passes null here; VK passes the email carried by its token.
     */
    private final String email;

    SocialAuthResult(final String provider, final String token, final String userId, final String email) {
        this.provider = provider;
        this.token = token;
        this.userId = userId;
        this.email = email;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getEmail() {
        return email;
    }

}
