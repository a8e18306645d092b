/*
 * Appends a character to a string only when it isn't already the last one.
 */
package com.allenex.eventicious.api

/**
 * For example, "api.host" becomes "api.host/", "api.host/" stays as it is, and an empty string
 * becomes "/".
 */
fun String.appendIfMissing(c: Char) = if (endsWith(c)) this else "$this$c"
