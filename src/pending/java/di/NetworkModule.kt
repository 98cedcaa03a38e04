package di

import android.content.Context
import api.ApiMain
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import interceptors.MainHeaderInterceptor
import interceptors.MainTokenAuthenticator
import interceptors.NetworkCacheInterceptor
import interceptors.OfflineCacheInterceptor
import app.json.LocalDateTimeAdapter
import oa.x_2
import okhttp3.Cache
import okhttp3.OkHttpClient
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.BaseApp
import ad.ApplicationSettings
import app.ui2.NetworkErrorMapper
import app.ui2.NetworkHandler
import app.ui2.NetworkMonitor
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit

object NetworkModule : ModuleDeclaration {

    override fun declare(appModule: ea.a_2) {
        // регистрация синглтонов в модуле
        val gsonFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                Gson::class,
                null,
                { _: ia.a_2, _: fa.a_2 -> provideGson() },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(gsonFactory)
        if (appModule.e()) {
            appModule.g(gsonFactory)
        }
        Pair(appModule, gsonFactory)

        val networkHandlerFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                NetworkHandler::class,
                null,
                { scope: ia.a_2, _: fa.a_2 -> NetworkHandler(scope.c(Context::class, null, null)) },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(networkHandlerFactory)
        if (appModule.e()) {
            appModule.g(networkHandlerFactory)
        }
        Pair(appModule, networkHandlerFactory)

        val networkMonitorFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                NetworkMonitor::class,
                null,
                { scope: ia.a_2, _: fa.a_2 ->
                    NetworkMonitor(
                        scope.c(Context::class, null, null),
                        scope.c(NetworkHandler::class, null, null)
                    )
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(networkMonitorFactory)
        if (appModule.e()) {
            appModule.g(networkMonitorFactory)
        }
        Pair(appModule, networkMonitorFactory)

        val networkErrorMapperFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                NetworkErrorMapper::class,
                null,
                { scope: ia.a_2, _: fa.a_2 ->
                    NetworkErrorMapper(
                        scope.c(NetworkHandler::class, null, null),
                        scope.c(Gson::class, null, null)
                    )
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(networkErrorMapperFactory)
        if (appModule.e()) {
            appModule.g(networkErrorMapperFactory)
        }
        Pair(appModule, networkErrorMapperFactory)

        val networkCacheInterceptorFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                NetworkCacheInterceptor::class,
                null,
                { scope: ia.a_2, _: fa.a_2 ->
                    NetworkCacheInterceptor(scope.c(NetworkHandler::class, null, null))
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(networkCacheInterceptorFactory)
        if (appModule.e()) {
            appModule.g(networkCacheInterceptorFactory)
        }
        Pair(appModule, networkCacheInterceptorFactory)

        val offlineCacheInterceptorFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                OfflineCacheInterceptor::class,
                null,
                { scope: ia.a_2, _: fa.a_2 ->
                    OfflineCacheInterceptor(scope.c(NetworkHandler::class, null, null))
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(offlineCacheInterceptorFactory)
        if (appModule.e()) {
            appModule.g(offlineCacheInterceptorFactory)
        }
        Pair(appModule, offlineCacheInterceptorFactory)

        val mainHeaderInterceptorFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                MainHeaderInterceptor::class,
                null,
                { scope: ia.a_2, _: fa.a_2 ->
                    MainHeaderInterceptor(scope.c(ApplicationSettings::class, null, null))
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(mainHeaderInterceptorFactory)
        if (appModule.e()) {
            appModule.g(mainHeaderInterceptorFactory)
        }
        Pair(appModule, mainHeaderInterceptorFactory)

        val mainTokenAuthenticatorFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                MainTokenAuthenticator::class,
                null,
                { _: ia.a_2, _: fa.a_2 -> MainTokenAuthenticator() },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(mainTokenAuthenticatorFactory)
        if (appModule.e()) {
            appModule.g(mainTokenAuthenticatorFactory)
        }
        Pair(appModule, mainTokenAuthenticatorFactory)

        // This qualifier string is repeated in provideRetrofit, so both must change together or
        // the two places stop naming the same entry.
        val okHttpQualifier = ga.b_2.b("mainOkHttp")
        val okHttpFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                OkHttpClient::class,
                okHttpQualifier,
                { scope: ia.a_2, _: fa.a_2 ->
                    provideOkHttpClient(
                        scope.c(MainHeaderInterceptor::class, null, null),
                        scope.c(MainTokenAuthenticator::class, null, null),
                        scope.c(NetworkCacheInterceptor::class, null, null),
                        scope.c(OfflineCacheInterceptor::class, null, null)
                    )
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(okHttpFactory)
        if (appModule.e()) {
            appModule.g(okHttpFactory)
        }
        Pair(appModule, okHttpFactory)

        val retrofitQualifier = ga.b_2.b("mainRetrofit")
        val retrofitFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                x_2::class,
                retrofitQualifier,
                { scope: ia.a_2, _: fa.a_2 ->
                    provideRetrofit(scope, scope.c(Gson::class, null, null))
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(retrofitFactory)
        if (appModule.e()) {
            appModule.g(retrofitFactory)
        }
        Pair(appModule, retrofitFactory)

        // The "mainRetrofit" string here has to stay identical to the one used at the declaration
        // above it.
        val apiMainFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                ApiMain::class,
                null,
                { scope: ia.a_2, _: fa.a_2 ->
                    provideApiMain(scope.c(x_2::class, ga.b_2.b("mainRetrofit"), null))
                },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(apiMainFactory)
        if (appModule.e()) {
            appModule.g(apiMainFactory)
        }
        Pair(appModule, apiMainFactory)
    }

    private fun provideApiMain(retrofit: x_2): ApiMain =
        retrofit.b(ApiMain::class.java)

    /**
     * LocalDateTime fields go through LocalDateTimeAdapter, because Gson has no built-in adapter
     * for java.time types.
     */
    private fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeAdapter())
        .create()

    /**
     * Builds the one client shared by the declared interceptors and authenticator. The order of
     * the add calls below also sets the order of the interceptors.
     */
    private fun provideOkHttpClient(
        mainHeaderInterceptor: MainHeaderInterceptor,
        mainTokenAuthenticator: MainTokenAuthenticator,
        networkCacheInterceptor: NetworkCacheInterceptor,
        offlineCacheInterceptor: OfflineCacheInterceptor
    ): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient.Builder()

        okHttpClientBuilder.apply {
            // timeout, seconds
            connectTimeout(30, TimeUnit.SECONDS)
            // Both timeouts are raised to 30 seconds from OkHttp's 10-second default. The write
            // timeout keeps the default.
            readTimeout(30, TimeUnit.SECONDS)

            // интерцепторы
            addNetworkInterceptor(networkCacheInterceptor)
            // The network interceptor runs only when a request actually reaches the network.
            // Application interceptors run once per call, even on cache hits. The offline
            // interceptor is added first, so it wraps the header interceptor.
            addInterceptor(offlineCacheInterceptor)
            addInterceptor(mainHeaderInterceptor)
            // OkHttp calls the authenticator after a 401 response. If it returns null, OkHttp
            // stops retrying and the 401 reaches the caller.
            authenticator(mainTokenAuthenticator)
            // This may be null, and then the client runs with no disk cache at all.
            cache(buildCache())
        }

        // больше параллельных запросов к одному хосту
        val client = okHttpClientBuilder.build()
        // This raises the per-host limit from OkHttp's default of 5. The overall limit stays at
        // its default of 64. It is set on the dispatcher of the built client, so only this
        // client's calls are affected.
        client.dispatcher.maxRequestsPerHost = 10
        return client
    }

    /**
     * The base URL comes from the string resource config_url_api. BaseApp.app!! throws if the app
     * instance is not yet set when this runs.
     */
    private fun provideRetrofit(scope: ia.a_2, gson: Gson): x_2 =
        x_2.b_2()
            .b(BaseApp.app!!.getString(R.string.config_url_api))
            .f(scope.c(OkHttpClient::class, ga.b_2.b("mainOkHttp"), null))
            .a(pa.a_2.f(gson))
            .d()

    /**
     * Returns null when there is no app instance or no cache directory. The client then works
     * without an HTTP cache instead of failing.
     */
    private fun buildCache(): Cache? {

        return if (BaseApp.app?.cacheDir == null) {

            null
        } else {
            // 10 * 1024 * 1024 = 10,485,760 bytes, which still fits in an Int before the
            // conversion to Long.
            Cache(
                BaseApp.app?.cacheDir!!,
                (10 * 1024 * 1024).toLong() // 10 MB
            )
        }
    }
}
