/*
 * Adds the stored latitude and longitude as X-Latitude and X-Longitude headers to requests on the
 * OkHttp client it is installed in, reading both from SessionManager on each intercept.
 */
package com.valrito.lite.network

import android.content.Context

import com.valrito.lite.utils.SessionManager

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(context: Context) : Interceptor {

    private val sessionManager = SessionManager(context)

    // Adds the stored device location to every outgoing request
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // The !! throws if either value is null, so both must be stored before any request.
        return chain.proceed(
            builder.addHeader(
                "X-Latitude",
                sessionManager.latitude!!
            ).addHeader(
                "X-Longitude",
                sessionManager.longitude!!
            ).build()
        )
    }
}
