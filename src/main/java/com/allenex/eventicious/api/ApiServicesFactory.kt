/*
 * Builds the ApiServices aggregate by passing both settings objects, the optional OkHttp client
 * and the developerAuth flag to ApiFacade.
 */
package com.allenex.eventicious.api

import okhttp3.OkHttpClient

fun createApiServices(
    mobileApiSettings: MobileApiSettings,
    azureApiSettings: AzureApiSettings,
    httpClient: OkHttpClient?,
    developerAuth: Boolean
): ApiServices {
    return ApiFacade(mobileApiSettings, azureApiSettings, httpClient, developerAuth)
}
