/*
 * Stand-in for the VK SDK (sign-in services are not rebuilt here; see ../VKSdk): a failed or
 * cancelled login.
 */
package com.vk.sdk.api;

public final class VKError {

    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public final int errorCode;

    /**
     * The error the VK API answered with, for VK_API_ERROR.
     */
    public final VKError apiError;

    /**
     * The failure of the request itself, if any.
     */
    public final Exception httpError;

    public VKError(final int errorCode, final VKError apiError, final Exception httpError) {
        this.errorCode = errorCode;
        this.apiError = apiError;
        this.httpError = httpError;
    }
}
