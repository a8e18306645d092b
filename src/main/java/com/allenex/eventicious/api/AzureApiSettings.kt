/*
 * Holds Azure Mobile Services settings: scheme, host, app key, three table names and a batch size.
 */
package com.allenex.eventicious.api

data class AzureApiSettings(
    val scheme: String,
    val host: String,
    val appKey: String,
    val attendeeTable: String,
    val questionsTable: String,
    val questionLikesTable: String,
    val batchSize: Int
)
