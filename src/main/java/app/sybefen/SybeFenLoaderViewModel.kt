/*
 * Asks the non-qualified certificate manager for the certificates available from an external
 * source. On success it replaces the current screen with the list screen for the same user and
 * passes the array along. Errors are posted as alert failures whose flag comes from
 * isRecoverableError.
 */
package app.sybefen

import app.certificates.isRecoverableError
import app.lantavel.DssUserItem
import app.navigation.Router
import app.scan.ExternalCertificatesScreen
import app.ui2.BaseViewModel
import app.ui2.DownloadState
import app.ui2.Failure
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSExternalCertificatesCallback

class SybeFenLoaderViewModel(
    private val dssUserItem: DssUserItem,
    private val router: Router
) : BaseViewModel() {

    fun loadExternalCertificates() {
        DSSCertificatesManagerNonQual.getExternalCertificates(object :
            DSSExternalCertificatesCallback {
            override fun error(error: DSSError) {
                postState(
                    DownloadState.Error(
                        Failure.AlertFailure(
                            error.message,
                            error.isRecoverableError()
                        )
                    )
                )
            }

            override fun success(externalCertificates: Array<out DSSCertificate>) {
                // The loader screen is swapped out, and the list screen receives exactly the array
                // the callback delivered, with no check for an empty one.
                router.replaceScreen(
                    ExternalCertificatesScreen(
                        dssUserItem,
                        externalCertificates
                    )
                )
            }

        })
    }
}
