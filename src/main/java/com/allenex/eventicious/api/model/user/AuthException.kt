/*
 * ApiException fixed to status 401 with a reason and optional cause.
 */
package com.allenex.eventicious.api.model.user

import com.allenex.eventicious.api.exception.ApiException

class AuthException(reason: String, cause: Throwable? = null) : ApiException(401, reason, cause)
