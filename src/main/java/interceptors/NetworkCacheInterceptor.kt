package interceptors

import app.ui2.NetworkHandler
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor: while online, answers that say nothing about caching are kept in the HTTP cache for a
 * minute, so that the offline interceptor has something to serve.
 */
class NetworkCacheInterceptor(private val networkHandler: NetworkHandler) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!networkHandler.isConnected() || response.header("Cache-Control") != null) return response
        return response.newBuilder().header("Cache-Control", "public, max-age=$MAX_AGE_SECONDS").build()
    }

    private companion object {
        const val MAX_AGE_SECONDS = 60
    }
}
