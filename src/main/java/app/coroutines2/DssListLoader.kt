/*
 * Fetches the server list from DssServerSource off the main thread, keeps the latest result in
 * dssList, and finds servers in a list by normalized service URL. loadDssList reports Loading,
 * then Success or a mapped error, through callbacks run on the main dispatcher. The three Boolean
 * properties read and write stored settings directly.
 */
package app.coroutines2

import app.certificates.normalizeUrl
import app.deeplink.BellaTor
import app.dss.servers.DssServerSource
import ad.ApplicationSettings
import app.ui2.DownloadState
import app.ui2.NetworkErrorMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zaltevio.mydss.sdk.v2.DSSUser

class DssListLoader(
    private val apiMain: DssServerSource,
    private val settings: ApplicationSettings,
    errorHandler: NetworkErrorMapper,
) : CoroutineErrorHandler(errorHandler) {

    companion object

    var dssList: ArrayList<BellaTor> = arrayListOf()

    var isConfigured: Boolean
        get() = settings.isRateAlreadySuggested()
        set(value) {
            settings.setRateAlreadySuggested(value)
        }

    var isAutoLoad: Boolean
        get() = settings.isSaveBackupToLocalFile()
        set(value) {
            settings.setSaveBackupToLocalFile(value)
        }

    var isSecure: Boolean
        get() = settings.isTestClouds()
        set(value) {
            // The list may still hold test servers fetched under the old flag value, so it is
            // emptied before the flag changes.
            clearDssList()
            settings.setTestClouds(value)
        }

    fun clearDssList() {
        dssList.clear()
    }

    /**
     * Searches the list passed in, not the dssList field; the first entry whose normalized URL
     * matches is returned, or null if none does.
     */
    fun findByServiceUrl(dssList: ArrayList<BellaTor>, serviceUrl: String): BellaTor? {
        for (dss in dssList) {
            if (dss.serviceUrl?.normalizeUrl() == serviceUrl.normalizeUrl()) {
                return dss
            }
        }
        return null
    }

    /**
     * Uses the same matching as findByServiceUrl, keyed on the user's service URL.
     */
    fun findByUser(dssList: ArrayList<BellaTor>, dssUser: DSSUser): BellaTor? {
        for (dss in dssList) {
            if (dss.serviceUrl?.normalizeUrl() == dssUser.serviceUrl.normalizeUrl()) {
                return dss
            }
        }
        return null
    }

    suspend fun loadDssList(onSuccess: (ArrayList<BellaTor>) -> Unit,
                            onState: (DownloadState) -> Unit) {
        // Loads the main server list and, for test clouds, the extra servers too
        val request: suspend () -> ArrayList<BellaTor> = {
            val loadDssServers: ArrayList<BellaTor> = apiMain.getDss()
            if(settings.isTestClouds()) {
                // Test servers go after the main ones, so a lookup returns the main server first
                // when URLs coincide.
                loadDssServers.addAll(
                    apiMain.getTestDss()
                )
            }
            dssList = loadDssServers
            dssList
        }
        try {
            withContext(Dispatchers.Main) {
                onState(DownloadState.Loading)
            }
            // dssList is replaced only after both fetches succeed; a failure leaves the previous
            // list in place.
            val result: ArrayList<BellaTor> = withContext(Dispatchers.IO) {
                request()
            }
            withContext(Dispatchers.Main) {
                onSuccess(result)
                onState(DownloadState.Success)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Errors from either fetch or from the callbacks land here; if onSuccess throws,
                // Success is never reported.
                this@DssListLoader.handleError(onState, e)
            }
        }
    }
}
