@file:JvmName("HttpClients")

package com.allenex.eventicious.api

import okhttp3.OkHttpClient

/**
 * The certificate and host name checks of ResponseExtensionsKt, for callers that pass the builder.
 */
fun trustAllCertificates(builder: OkHttpClient.Builder) = builder.trustAllCertificates()
