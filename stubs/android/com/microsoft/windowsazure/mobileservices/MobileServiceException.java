/*
 * Stand-in for the Azure Mobile Services client SDK (not served at any version): only the members
 * the app calls, written from its calls. A table request the service refused or could not answer.
 */
package com.microsoft.windowsazure.mobileservices;

public class MobileServiceException extends Exception {
    private final int statusCode;

    public MobileServiceException(final String message, final int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public MobileServiceException(final String message, final Throwable cause) {
        super(message, cause);
        this.statusCode = -1;
    }

    /**
     * The HTTP status of the reply, -1 when none came.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
