/*
 * Stand-in for the Azure Mobile Services client SDK (not served at any version): only the members
 * the app calls, written from its calls. A typed table of the service: queries on it read its rows
 * as instances of the entity class.
 */
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;

import java.util.EnumSet;

public class MobileServiceTable<E> {
    private final MobileServiceClient client;
    private final String name;
    private final Class<E> type;
    private EnumSet<MobileServiceSystemProperty> systemProperties = EnumSet.noneOf(MobileServiceSystemProperty.class);

    public MobileServiceTable(final MobileServiceClient client, final String name, final Class<E> type) {
        this.client = client;
        this.name = name;
        this.type = type;
    }

    public String getTableName() {
        return name;
    }

    /**
     * The system columns that queries made from now on ask for.
     */
    public void setSystemProperties(final EnumSet<MobileServiceSystemProperty> properties) {
        this.systemProperties = EnumSet.copyOf(properties);
    }

    public EnumSet<MobileServiceSystemProperty> getSystemProperties() {
        return EnumSet.copyOf(systemProperties);
    }

    /**
     * Starts a query on this table: GET /tables/&lt;name&gt; with the conditions added to it.
     */
    public ExecutableQuery<E> where() {
        return new ExecutableQuery<>(client, name, type, getSystemProperties());
    }
}
