/*
 * Stand-in for the VK SDK (sign-in services are not rebuilt here; see VKSdk in this folder): the
 * token a login answered with, the user it belongs to and the user's e-mail address if the
 * "email" scope was granted.
 */
package com.vk.sdk;

public final class VKAccessToken {

    public final String accessToken;
    public final String userId;
    public final String email;

    public VKAccessToken(final String accessToken, final String userId, final String email) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
    }
}
