package interceptors

import app.ui2.NetworkHandler
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Application interceptor: while offline, requests are answered from the HTTP cache (up to a week old) instead of
 * the network.
 */
class OfflineCacheInterceptor(private val networkHandler: NetworkHandler) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (networkHandler.isConnected()) return chain.proceed(request)
        val cacheControl = CacheControl.Builder().onlyIfCached().maxStale(MAX_STALE_DAYS, TimeUnit.DAYS).build()
        return chain.proceed(request.newBuilder().cacheControl(cacheControl).build())
    }

    private companion object {
        const val MAX_STALE_DAYS = 7
    }
}
