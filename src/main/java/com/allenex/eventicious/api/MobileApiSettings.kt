/*
 * Holds the mobile API's scheme, host, version and cache folder, plus the mutable language and
 * authorization values that ApiClient reads per request.
 */
package com.allenex.eventicious.api

import java.io.File

class MobileApiSettings(
    val version: String,
    val scheme: String,
    val baseHost: String,
    val cacheDir: File?
) {
    val baseUrl: String = "$scheme://$baseHost".appendIfMissing('/')
    var language: String? = null
	var authorization: String? = null
}
