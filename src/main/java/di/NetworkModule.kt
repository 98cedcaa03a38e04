/*
 * Builds the app's HTTP stack as Koin singletons, each created lazily on first get. One Gson, with
 * a LocalDateTime adapter, feeds both the error mapper and the Retrofit converter, and one
 * NetworkHandler is shared by the monitor, the error mapper and both cache interceptors. The
 * interceptors and the authenticator go into the "mainOkHttp" client, the "mainRetrofit" instance
 * wraps that client, and DssServerSource is generated from that Retrofit. Context and
 * ApplicationSettings must be declared by another module in the same graph.
 */
package di

import org.koin.core.module.Module
import org.koin.core.qualifier.named
import android.content.Context
import app.dss.servers.DssServerSource
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import interceptors.MainHeaderInterceptor
import interceptors.MainTokenAuthenticator
import interceptors.NetworkCacheInterceptor
import interceptors.OfflineCacheInterceptor
import app.json.LocalDateTimeAdapter
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.BaseApp
import ad.ApplicationSettings
import app.ui2.NetworkErrorMapper
import app.ui2.NetworkHandler
import app.ui2.NetworkMonitor
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit

object NetworkModule : ModuleDeclaration {

    override fun declare(appModule: Module) {
        // регистрация синглтонов в модуле
        appModule.single<Gson> { provideGson() }

        appModule.single<NetworkHandler> { NetworkHandler(get<Context>()) }

        appModule.single<NetworkMonitor> { NetworkMonitor(get<Context>(), get<NetworkHandler>()) }

        appModule.single<NetworkErrorMapper> { NetworkErrorMapper(get<NetworkHandler>(), get<Gson>()) }

        appModule.single<NetworkCacheInterceptor> { NetworkCacheInterceptor(get<NetworkHandler>()) }

        appModule.single<OfflineCacheInterceptor> { OfflineCacheInterceptor(get<NetworkHandler>()) }

        // ApplicationSettings is not declared here, so resolving this fails at first use unless
        // another module provides it.
        appModule.single<MainHeaderInterceptor> { MainHeaderInterceptor(get<ApplicationSettings>()) }

        appModule.single<MainTokenAuthenticator> { MainTokenAuthenticator() }

        // The same name is written again as a literal in provideRetrofit, so renaming it here
        // alone would break Retrofit creation.
        val okHttpQualifier = named("mainOkHttp")
        appModule.single<OkHttpClient>(okHttpQualifier) { provideOkHttpClient(get<MainHeaderInterceptor>(), get<MainTokenAuthenticator>(), get<NetworkCacheInterceptor>(), get<OfflineCacheInterceptor>()) }

        val retrofitQualifier = named("mainRetrofit")
        // Passes the Koin scope so that provideRetrofit fetches the qualified client itself.
        appModule.single<Retrofit>(retrofitQualifier) { provideRetrofit(this, get<Gson>()) }

        appModule.single<DssServerSource> { provideApiMain(get<Retrofit>(named("mainRetrofit"))) }
    }

    private fun provideApiMain(retrofit: Retrofit): DssServerSource =
        retrofit.create(DssServerSource::class.java)

    private fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeAdapter())
        .create()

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
            readTimeout(30, TimeUnit.SECONDS)

            // интерцепторы
            addNetworkInterceptor(networkCacheInterceptor)
            addInterceptor(offlineCacheInterceptor)
            addInterceptor(mainHeaderInterceptor)
            // OkHttp calls this on a 401 response to obtain a request to retry.
            authenticator(mainTokenAuthenticator)
            cache(buildCache())
        }

        // больше параллельных запросов к одному хосту
        val client = okHttpClientBuilder.build()
        // Raises OkHttp's default per-host limit of 5 on this client's dispatcher.
        client.dispatcher.maxRequestsPerHost = 10
        return client
    }

    /**
     * The base URL comes from the string resource config_url_api. BaseApp.getInstance()!! throws if the app
     * instance is not yet set when this runs.
     */
    private fun provideRetrofit(scope: Scope, gson: Gson): Retrofit =
        Retrofit.Builder()
            .baseUrl(BaseApp.getInstance()!!.getString(R.string.config_url_api))
            .client(scope.get<OkHttpClient>(named("mainOkHttp")))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    private fun buildCache(): Cache? {

        // Without an app instance or a cache directory, the client is built with no disk cache.
        return if (BaseApp.getInstance()?.cacheDir == null) {

            null
        } else {
            Cache(
                BaseApp.getInstance()?.cacheDir!!,
                (10 * 1024 * 1024).toLong() // 10 MB
            )
        }
    }
}
