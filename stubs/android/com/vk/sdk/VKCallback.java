/*
 * Stand-in for the VK SDK (sign-in services are not rebuilt here; see VKSdk in this folder):
 * receives the outcome of a login.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {

    void onResult(RESULT result);

    void onError(VKError error);
}
