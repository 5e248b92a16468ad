package com.fennora.isop.retrofit.networking

import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Collects client settings and creates a new OkHttpClient on each build() call. Defaults are 45 s
 * connect, read and write timeouts and a pool keeping up to 5 idle connections.
 */
class OkHttpClientISOPBuilder {

    private val clientInterceptors = ArrayList<Interceptor>()
    private val clientNetworkInterceptors = ArrayList<Interceptor>()
    private var cache: Cache? = null
    private val DEFAULT_MAX_IDLE_CONNECTIONS = 5
    /**
     * Read as milliseconds by the pool below, so 55000 keeps an idle connection for 55 s.
     */
    private val DEFAULT_KEEP_ALIVE_DURATION = 55000L
    /**
     * Every client built from this builder gets this same pool instance unless addConnectionPool
     * replaces it, so they share connections.
     */
    private var connectionPool: ConnectionPool = ConnectionPool(
        DEFAULT_MAX_IDLE_CONNECTIONS, DEFAULT_KEEP_ALIVE_DURATION, TimeUnit.MILLISECONDS
    )
    private var loggingIntercepter: HttpLoggingInterceptor? = null
    private var connectTimeoutInSeconds: Long = 45
    private var readTimeoutInSeconds: Long = 45
    private var writeTimeoutInSeconds: Long = 45

    /**
     * Add an interceptor which can modify an outgoing request or change an incoming response
     * this is an application intereceptor. It is executed only once for a single call unlike
     * a network interceptor, which may be executed more than once due to a redirect.
     * **/
    fun addInterceptor(interceptor: Interceptor): OkHttpClientISOPBuilder {
        this.clientInterceptors.add(interceptor)
        return this
    }

    /**
     * Add an interceptor that observes the full span of each network request and
     * its corresponding response. This is useful for observing that what will be sent over the
     * network , or what data is being sent back down from the server
     * Network interceptor can also allow you to short-circuit responses ,
     * by not calling ```chain.proceed(request)``` for example from the cache
     *
     */
    fun addNetworkInterceptor(interceptor: Interceptor): OkHttpClientISOPBuilder {
        this.clientNetworkInterceptors.add(interceptor)
        return this
    }

    private fun isServerEndpointSecure(endpoint: String): Boolean {
        return endpoint.startsWith("https://")
    }


    fun addCache(cache: Cache): OkHttpClientISOPBuilder {
        this.cache = cache
        return this
    }

    fun addConnectionPool(connectionPool: ConnectionPool): OkHttpClientISOPBuilder {
        this.connectionPool = connectionPool
        return this
    }


    /**
     * The value is in seconds. OkHttp treats 0 as no timeout.
     */
    fun addConnectTimeoutInSeconds(connectTimeoutInSeconds: Long): OkHttpClientISOPBuilder {
        this.connectTimeoutInSeconds = connectTimeoutInSeconds
        return this
    }

    fun addReadTimeoutInSeconds(readTimeoutInSeconds: Long): OkHttpClientISOPBuilder {
        this.readTimeoutInSeconds = readTimeoutInSeconds
        return this
    }

    fun addWriteTimeoutInSeconds(writeTimeoutInSeconds: Long): OkHttpClientISOPBuilder {
        this.writeTimeoutInSeconds = writeTimeoutInSeconds
        return this
    }


    fun build(): OkHttpClient {

        // Interceptors are registered in the order they were added, and OkHttp runs them in that
        // order.
        return OkHttpClient.Builder().apply {

            for (currentInterceptor in clientInterceptors) {
                this.addInterceptor(currentInterceptor)
            }

            for (currentNetworkInterceptors in clientNetworkInterceptors) {
                this.addNetworkInterceptor(currentNetworkInterceptors)
            }

            // Without a cache, responses are not cached.
            cache?.let { this.cache(it) }

            this.connectTimeout(this@OkHttpClientISOPBuilder.connectTimeoutInSeconds, TimeUnit.SECONDS)
            this.readTimeout(this@OkHttpClientISOPBuilder.readTimeoutInSeconds, TimeUnit.SECONDS)
            this.writeTimeout(this@OkHttpClientISOPBuilder.writeTimeoutInSeconds, TimeUnit.SECONDS)

            this.connectionPool(this@OkHttpClientISOPBuilder.connectionPool)
        }.build()
    }
}
