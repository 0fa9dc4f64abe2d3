/*
 * Builds one shared Retrofit instance on first use and creates ApiService proxies from it. Only
 * the first call's Context reaches the interceptors; later calls reuse the cached Retrofit and
 * ignore theirs. Each request passes the connection-check, header and logging interceptors in that
 * order, with one-minute connect, write and read timeouts. Responses are parsed by a lenient Gson,
 * and calls can return RxJava2 types.
 */
package com.valrito.lite.network

import android.content.Context
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetworkConfig {

    private var retrofit: Retrofit? = null

    private fun getRetrofit(context: Context): Retrofit? {
        if (retrofit == null) {
            val gson = GsonBuilder()
                .setLenient()
                .create()

            val loggingInterceptor = HttpLoggingInterceptor()
            // Level NONE means the interceptor stays in the chain but logs nothing.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(NetworkConnectionInterceptor(context))
                .addInterceptor(HeaderInterceptor(context))
                .addInterceptor(loggingInterceptor)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)

            retrofit = Retrofit.Builder()
                .baseUrl(ApiConst.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient.build())
                .build()
        }

        return retrofit
    }

    fun getAPIService(context: Context): ApiService? {
        // Each call returns a new proxy; only the Retrofit is cached.
        return getRetrofit(context)?.create(ApiService::class.java)
    }
}
