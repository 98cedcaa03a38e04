package interceptors

import ad.ApplicationSettings
import androidx.core.os.ConfigurationCompat
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks for answers in the language of the app's context; a request that names its language keeps it.
 */
class MainHeaderInterceptor(private val settings: ApplicationSettings) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("Accept-Language") == null) {
            ConfigurationCompat.getLocales(settings.getContext().resources.configuration)[0]?.let {
                builder.header("Accept-Language", it.toLanguageTag())
            }
        }
        return chain.proceed(builder.build())
    }
}
