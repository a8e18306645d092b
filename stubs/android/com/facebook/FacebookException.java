/*
 * Stand-in for the Facebook login SDK (sign-in services are not rebuilt here; see LoginManager in
 * this folder's login package): a failed login.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(final String message) {
        super(message);
    }
}
