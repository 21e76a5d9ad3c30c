/*
 * Builds the single Retrofit client that every repository's getService call shares. init picks the
 * base URL, builds an OkHttp client whose TokenInterceptor adds the bearer header and records each
 * URL, and stores the resulting Retrofit. getService only creates proxies from that stored
 * instance, so a call before init fails on the uninitialised lateinit field.
 */
package com.xs.template.net

import com.xs.template.UenApp
import com.xs.template.config.AppConfig
import com.xs.template.config.HttpConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the one Retrofit instance. init() must run first (UenApp.onCreate does it).
 *
 * The base URL is the Java system property "wfm.api.base" when set (e.g. a local backend
 * stand-in), else the config's payHost.
 */
class RetrofitManager private constructor() {

    companion object {
        const val BASE_URL_PROPERTY = "wfm.api.base"

        private val instance = RetrofitManager()

        fun get(): RetrofitManager = instance
    }

    private lateinit var retrofit: Retrofit

    fun init(config: HttpConfig) {
        // The system property always wins, even when the config's payHost is set.
        val baseUrl = System.getProperty(BASE_URL_PROPERTY) ?: config.payHost
        val client = OkHttpClient.Builder()
            .addInterceptor(TokenInterceptor())
            .build()
        // Retrofit refuses a base URL without a trailing '/', so a base ending in "api" gets "/"
        // appended here.
        retrofit = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> getService(service: Class<T>): T = retrofit.create(service)

    /**
     * Sends the stored token as "Authorization: Bearer <token>" (when there is one) and records
     * each request's url on UenApp's url queue; apiCall takes one entry per response for its
     * error report.
     */
    private class TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // The URL is queued before the token check, so every request is recorded, whether or
            // not it is authorised.
            UenApp.getUrlQueue().offer(request.url().toString())
            // The token is read on every request, so a token stored after login applies without
            // rebuilding the client.
            val token = AppConfig.accessToken
            if (token.isBlank()) {
                return chain.proceed(request)
            }
            return chain.proceed(
                request.newBuilder().header("Authorization", "Bearer $token").build()
            )
        }
    }
}
