package app.dss.servers

import app.certificates.currentLocale
import app.deeplink.BellaTor
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.BaseApp

/**
 * Default arguments are evaluated on every call, so the header follows the current locale's
 * language and BaseApp.getInstance()!! throws if it is still null.
 */
interface DssServerSource {

    @GET
    suspend fun getTestDss(
        @Url url: String = BaseApp.getInstance()!!.getString(R.string.config_dss_test_server_list_path),
        @Header("Accept-Language") header: String = currentLocale.language,
    ): ArrayList<BellaTor>

    @GET
    suspend fun getDss(
        @Url url: String = BaseApp.getInstance()!!.getString(R.string.config_dss_server_list_path),
        @Header("Accept-Language") header: String = currentLocale.language,
    ): ArrayList<BellaTor>
}
