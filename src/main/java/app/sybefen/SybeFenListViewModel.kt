/*
 * Turns certificates already read from an external source into display rows and installs the one
 * the user picks for the current DSS user. On construction it builds a header row plus one row per
 * certificate and publishes the list between two state events. Selecting a row first makes sure
 * the user is ready to sign, submitting the password if not, and only then hands the certificate
 * to the certificate manager. Failures become alert errors, and success sets the installed flag.
 */
package app.sybefen

import androidx.lifecycle.MutableLiveData
import app.certificates.DateTimeUtils
import app.certificates.isIgnorableNetworkError
import app.certificates3.HeaderItem
import app.lantavel.DssUserItem
import app.ui.DeviceInfo
import app.ui2.BaseViewModel
import app.ui2.ConsumableEvent
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.ResourceManager
import certificates.ExternalCertificateItem
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificateNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.environment.custom.DssUserCallbackImpl

class SybeFenListViewModel(
    private val dssUserItem: DssUserItem,
    private val externalCertificates: Array<DSSCertificate>,
    private val resourceManager: ResourceManager,
) : BaseViewModel() {

    /**
     * Typed as Any because one list mixes a header item with certificate items.
     */
    private val certificateList = MutableLiveData<List<Any>>()
    private val stateLiveData = MutableLiveData<ConsumableEvent<DownloadState>>()
    private val certificateSaved = MutableLiveData<Boolean>()

    init {
        loadCertificates()
    }

    private fun loadCertificates() {
        stateLiveData.value = ConsumableEvent(DownloadState.Cancelled)
        buildItems(externalCertificates)
        stateLiveData.value = ConsumableEvent(DownloadState.Success)
    }

    private fun buildItems(certificates: Array<DSSCertificate>) {
        val list: MutableList<Any> = mutableListOf()
        list.add(HeaderItem(resourceManager.getString(R.string.external_title_found_certificates)))
        for (certificate in certificates) {
            // Compared with notAfter as epoch seconds: with notAfter 1000 and now 1001 the row is
            // expired, while notAfter equal to now is not.
            val now = DeviceInfo.currentEpochSeconds()
            // Subject attributes may be keyed by short name or by OID
            val cn = certificate.subjectDN["CN"] ?: certificate.subjectDN["OID.2.5.4.3"]
                ?: certificate.subjectDN["2.5.4.3"]
                ?: resourceManager.getString(R.string.external_parse_cert_from_device)
            // No placeholder fallback here, so the organization stays null when none of the three
            // keys is present.
            val org = certificate.subjectDN["O"] ?: certificate.subjectDN["OID.2.5.4.10"]
                ?: certificate.subjectDN["2.5.4.10"]
            // The label is the localized prefix, a space, then the expiry date in dot format.
            val expires = DateTimeUtils.toLocalDateTime(certificate.notAfter).format(
                DateTimeUtils.getDotDateFormatter()
            ).let { date -> resourceManager.getString(R.string.external_will_expire) + " $date" }
            val expired = (certificate.notAfter) < now
            list.add(
                ExternalCertificateItem(
                    cn = cn,
                    organization = org,
                    expires = expires,
                    isExpired = expired,
                    dssCertificate = certificate
                )
            )
        }
        certificateList.value = list
    }

    private fun installCertificate(externalCertificateItem: ExternalCertificateItem) {
        // A network error becomes an alert failure whose flag comes from isIgnorableNetworkError.
        // Success only raises the installed flag and emits no download state.
        val callback = object : DSSCertificateNetworkCallback {
            override fun error(error: DSSNetworkError) {
                postState(
                    DownloadState.Error(
                        Failure.AlertFailure(
                            error.message,
                            error.isIgnorableNetworkError()
                        )
                    )
                )
            }

            override fun success(certificate: DSSCertificate) {
                // Assigned through value rather than posted, which LiveData allows only on the
                // main thread.
                certificateSaved.value = true
            }
        }
        DSSCertificatesManager.setCertificate(
            dssUserItem.user,
            externalCertificateItem.dssCertificate,
            callback
        )
    }

    fun selectCertificate(externalCertificateItem: ExternalCertificateItem) {
        postState(DownloadState.Cancelled)
        val user = dssUserItem.user
        // A user who is not ready to sign must submit a password first. Installation then runs
        // from the success branch of that callback, and a password error is reported without any
        // install attempt.
        if (user.isReadyToSign) {
            installCertificate(externalCertificateItem)
        } else {
            SyraVoManager.submitPassword(
                user,
                DssUserCallbackImpl(
                    onError = {
                        postState(
                            DownloadState.Error(
                                Failure.AlertFailure(
                                    it.message,
                                    it.showAlertError
                                )
                            )
                        )
                    },
                    onSuccess = {
                        installCertificate(externalCertificateItem)
                    }
                )
            )
        }
    }

    /**
     * These public properties refer to the same LiveData instances as the private fields.
     */
    val downloadState: MutableLiveData<ConsumableEvent<DownloadState>> = stateLiveData
    val certificateInstalled: MutableLiveData<Boolean> = certificateSaved
    val certificateItems: MutableLiveData<List<Any>> = certificateList
}
