package com.allenex.eventicious.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Points the placeholder hosts that stand in the code (every host under ".example") at the server
 * that the setting "eventicious.server" names, e.g. "http://localhost:8080" for the local
 * replacement backend. The setting is the system property of that name, else the key "server" of
 * the resource /eventicious.properties. Unset, requests go to the hosts as written.
 */
public final class PlaceholderHosts implements Interceptor {
    static final String SETTING = "eventicious.server";
    private static final String PLACEHOLDER_DOMAIN = ".example";

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final okhttp3.Request request = chain.request();
        final HttpUrl server = server();
        if (server == null || !request.url().host().endsWith(PLACEHOLDER_DOMAIN)) {
            return chain.proceed(request);
        }

        final HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    /**
     * The system property is read on every request, so a test can set it after the client is
     * built; the resource is read once.
     */
    private static HttpUrl server() {
        final String value = System.getProperty(SETTING);
        return HttpUrl.parse(value != null ? value : ResourceSetting.VALUE);
    }

    private static final class ResourceSetting {
        static final String VALUE = load();

        private static String load() {
            try (InputStream stream = PlaceholderHosts.class.getResourceAsStream("/eventicious.properties")) {
                if (stream == null) {
                    return "";
                }
                final Properties properties = new Properties();
                properties.load(stream);
                return properties.getProperty("server", "");
            } catch (IOException e) {
                return "";
            }
        }
    }
}
