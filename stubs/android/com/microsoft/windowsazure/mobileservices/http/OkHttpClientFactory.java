/*
 * Stand-in for the Azure Mobile Services client SDK (not served at any version): only the members
 * the app calls, written from its calls. Gives the client the OkHttp client its requests go through.
 */
package com.microsoft.windowsazure.mobileservices.http;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {
    OkHttpClient createOkHttpClient();
}
