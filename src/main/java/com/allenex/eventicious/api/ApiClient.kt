/*
 * Sends requests through NetworkManager after adding language and authorization headers from
 * MobileApiSettings, so each call ends in a successful NetworkResponse or an exception. A response
 * that isn't successful raises ApiException with its status code and message. An IOException from
 * the network layer becomes NetworkException. The header values are read from the shared, mutable
 * settings on every request.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.exception.ApiException
import com.allenex.eventicious.api.exception.NetworkException
import com.allenex.eventicious.util.Uri
import com.allenex.eventicious.network.NetworkManager
import com.allenex.eventicious.network.NetworkResponse
import com.allenex.eventicious.network.Request
import java.io.IOException

open class ApiClient(
    private val networkManager: NetworkManager,
    val settings: MobileApiSettings
) {
    
    fun execute(request: Request): NetworkResponse {
        try {
            val response = networkManager.execute(addAuthHeaders(request))
            
            return when {
                response.isSuccessful -> response
                
                else -> throw ApiException(response.statusCode, response.message)
            }
        } catch (e: IOException) {
            throw NetworkException(e)
        }
    }
    
    /**
     * Sends the request as it is; same as execute.
     */
    fun sendRequest(request: Request): NetworkResponse = execute(request)

    /**
     * Changes the given request in place and returns it. An Authorization header the caller
     * already set is never replaced.
     */
    private fun addAuthHeaders(request: Request): Request {
        val language = settings.language
        // A null or empty language sends no Accept-Language header at all.
        if (!language.isNullOrEmpty()) {
            request.addHeader("Accept-Language", language)
        }
        
        val authorization = settings.authorization
        if (!authorization.isNullOrEmpty()) {
            // Only requests to the API host get the session token
            if (Uri.parse(request.getUrl()).host == settings.baseHost
                && "Authorization" !in request.headers) {
                request.addHeader("Authorization", authorization)
            }
        }
        
        return request
    }

    companion object
}
