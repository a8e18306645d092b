/*
 * Tests whether a Throwable is an ApiException with status 401, 403 or 404; any other throwable
 * gives false.
 */
@file:JvmName("ApiErrorsKt")

package com.allenex.eventicious.api.exception

fun Throwable.isUnauthorized(): Boolean = this is ApiException && code == 401

fun Throwable.isForbidden(): Boolean = this is ApiException && code == 403

fun Throwable.isNotFound(): Boolean = this is ApiException && code == 404
