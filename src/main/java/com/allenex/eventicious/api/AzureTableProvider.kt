/*
 * Wraps a MobileServiceClient together with its Azure settings and hands out typed tables by name.
 * The constructor is internal, so only this module can build one.
 */
package com.allenex.eventicious.api

import com.microsoft.windowsazure.mobileservices.MobileServiceClient
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable

class AzureTableProvider internal constructor(
    private val client: MobileServiceClient,
    val settings: AzureApiSettings
) {
    fun <T> getTable(table: String, entityClass: Class<T>): MobileServiceTable<T> =
        client.getTable(table, entityClass)
}
