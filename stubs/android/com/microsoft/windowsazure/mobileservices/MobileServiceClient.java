/*
 * Stand-in for the Azure Mobile Services client SDK (not served at any version): only the members
 * the app calls, written from its calls. Holds the service's address, the application key sent
 * with each request and the OkHttp client that tables query through.
 */
package com.microsoft.windowsazure.mobileservices;

import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class MobileServiceClient {
    private final HttpUrl appUrl;
    private final String appKey;
    private OkHttpClientFactory clientFactory;

    public MobileServiceClient(final String appUrl, final String appKey) {
        this.appUrl = HttpUrl.get(appUrl);
        this.appKey = appKey;
    }

    public void setAndroidHttpClientFactory(final OkHttpClientFactory factory) {
        this.clientFactory = factory;
    }

    public HttpUrl getAppUrl() {
        return appUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * A client from the factory when one is set, else a plain one; asked for each query.
     */
    public OkHttpClient getOkHttpClient() {
        return clientFactory != null ? clientFactory.createOkHttpClient() : new OkHttpClient();
    }

    public <E> MobileServiceTable<E> getTable(final String name, final Class<E> type) {
        return new MobileServiceTable<>(this, name, type);
    }
}
