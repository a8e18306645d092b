/*
 * Stand-in for the Azure Mobile Services client SDK (not served at any version): only the members
 * the app calls, written from its calls. Builds an OData query on one table and runs it as
 * GET /tables/<name>?$filter=...&$top=...&$skip=...&$inlinecount=allpages over OkHttp, reading
 * the rows with Gson. Conditions chain as field("a").eq(1).and().field("b").gt(date).
 */
package com.microsoft.windowsazure.mobileservices.table.query;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceSystemProperty;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Offers only the eq, gt and and operators plus top, skip, inline count and deleted rows, far
 * fewer than the SDK's query builder, which also has operators such as ne, lt, or and not, and
 * ordering and column selection.
 */
public class ExecutableQuery<E> {
    private final MobileServiceClient client;
    private final String table;
    private final Class<E> type;
    private final EnumSet<MobileServiceSystemProperty> systemProperties;
    private final StringBuilder filter = new StringBuilder();
    private String field;
    private int top = -1;
    private int skip = -1;
    private boolean inlineCount;
    private boolean includeDeleted;

    public ExecutableQuery(final MobileServiceClient client, final String table, final Class<E> type,
                           final EnumSet<MobileServiceSystemProperty> systemProperties) {
        this.client = client;
        this.table = table;
        this.type = type;
        this.systemProperties = systemProperties;
    }

    /**
     * The column the next operator compares.
     */
    public ExecutableQuery<E> field(final String name) {
        field = name;
        return this;
    }

    public ExecutableQuery<E> eq(final Number value) {
        return compare("eq", String.valueOf(value));
    }

    public ExecutableQuery<E> eq(final String value) {
        return compare("eq", value == null ? "null" : "'" + value.replace("'", "''") + "'");
    }

    public ExecutableQuery<E> gt(final Date value) {
        return compare("gt", "datetime'" + formatDate(value) + "'");
    }

    public ExecutableQuery<E> and() {
        filter.append(" and ");
        return this;
    }

    public ExecutableQuery<E> top(final int count) {
        top = count;
        return this;
    }

    public ExecutableQuery<E> skip(final int count) {
        skip = count;
        return this;
    }

    /**
     * Asks the service for the count of all matching rows, whatever top and skip cut.
     */
    public ExecutableQuery<E> includeInlineCount() {
        inlineCount = true;
        return this;
    }

    /**
     * Asks for rows that were deleted too (their __deleted column is true).
     */
    public ExecutableQuery<E> includeDeleted() {
        includeDeleted = true;
        return this;
    }

    /**
     * Runs the query when subscribed. A reply other than 2xx fails with MobileServiceException.
     */
    public Single<MobileServiceList<E>> execute() {
        // Unlike the SDK, whose execute gives a ListenableFuture, this gives an RxJava Single that
        // makes the blocking OkHttp call only when subscribed, again on each subscription, and on
        // the subscribing thread.
        return Single.fromCallable(this::load);
    }

    private ExecutableQuery<E> compare(final String operator, final String literal) {
        if (field == null) {
            throw new IllegalStateException("An operator needs a field first");
        }
        filter.append('(').append(field).append(' ').append(operator).append(' ').append(literal).append(')');
        field = null;
        return this;
    }

    private MobileServiceList<E> load() throws MobileServiceException {
        final HttpUrl.Builder url = client.getAppUrl().newBuilder()
                .addPathSegment("tables")
                .addPathSegment(table);
        if (filter.length() > 0) {
            url.addQueryParameter("$filter", filter.toString());
        }
        if (top >= 0) {
            url.addQueryParameter("$top", String.valueOf(top));
        }
        if (skip >= 0) {
            url.addQueryParameter("$skip", String.valueOf(skip));
        }
        if (inlineCount) {
            url.addQueryParameter("$inlinecount", "allpages");
        }
        if (!systemProperties.isEmpty()) {
            final StringBuilder columns = new StringBuilder();
            for (final MobileServiceSystemProperty property : systemProperties) {
                columns.append(columns.length() == 0 ? "" : ",").append(property.getColumn());
            }
            url.addQueryParameter("__systemproperties", columns.toString());
        }
        if (includeDeleted) {
            url.addQueryParameter("__includeDeleted", "true");
        }

        final Request request = new Request.Builder()
                .url(url.build())
                .header("X-ZUMO-APPLICATION", client.getAppKey())
                .header("Accept", "application/json")
                .get()
                .build();

        try (Response response = client.getOkHttpClient().newCall(request).execute()) {
            final ResponseBody body = response.body();
            final String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                throw new MobileServiceException(response.code() + " " + response.message() + ": " + text, response.code());
            }
            return parse(JsonParser.parseString(text));
        } catch (IOException e) {
            throw new MobileServiceException("Table " + table + " could not be read", e);
        }
    }

    /**
     * An inline count comes as {"results": [...], "count": n}, a plain reply as [...].
     */
    private MobileServiceList<E> parse(final JsonElement json) {
        final JsonArray rows;
        int count = -1;
        if (json.isJsonObject()) {
            final JsonObject object = json.getAsJsonObject();
            rows = object.getAsJsonArray("results");
            if (object.has("count")) {
                count = object.get("count").getAsInt();
            }
        } else {
            rows = json.getAsJsonArray();
        }

        // Rows are read with a default Gson, so no serializers or naming rules like those the SDK
        // client can register apply here.
        final Gson gson = new Gson();
        final List<E> items = new ArrayList<>(rows.size());
        for (final JsonElement row : rows) {
            items.add(gson.fromJson(row, type));
        }
        return new MobileServiceList<>(items, count);
    }

    private static String formatDate(final Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
