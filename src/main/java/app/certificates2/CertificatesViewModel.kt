/*
 * Loads the user's certificates and the CA sign-server parameters from the DSS SDK, then merges
 * them into one list of header and certificate rows that is published through LiveData. Control
 * runs loadCertificates, then the listCertificates callback, then loadCaPolicies, then
 * buildCertificateList. Each step reports through operationState: Cancelled when work starts,
 * Error on any SDK or network failure, and Success once the list is set. Restoring a key backup
 * runs unlockAndSign, then importPfx, and needs setSelectedCertificate to have been given a
 * non-null certificate first. A sticky UpdateCertificatesScreenEvent triggers a full reload.
 */
package app.certificates2

import androidx.lifecycle.MutableLiveData
import app.certificates.ListNotifier
import app.certificates.getUnmatchedCertificates
import app.certificates.isIgnorableNetworkError
import app.certificates.isRecoverableError
import app.certificates3.CannotCreateCertificateItem
import app.certificates3.CertificateItem
import app.certificates3.CreateCertificateItem
import app.certificates3.HeaderItem
import app.lantavel.DssUserItem
import app.ui2.BaseViewModel
import app.ui2.ConsumableEvent
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.ResourceManager
import cert.model.CaPolicy
import quamelia.CertificateRepository
import dsseventmodel.UpdateCertificatesScreenEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSKeysManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSPolicyManager
import ru.zaltevio.mydss.sdk.v2.DSSSignServerParams
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSImportPfxCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.environment.custom.DssUserCallbackImpl

/**
 * Exposes the imported classification function as a property on a nullable receiver, so the
 * callbacks below can pass it straight into Failure.DssSdkFailure as its second argument.
 */
private val DSSNetworkError?.isIgnorableNetworkError get() = isIgnorableNetworkError()
private val DSSError?.isRecoverableError get() = isRecoverableError()

/**
 * The init block starts a load as soon as the object is built, so observers of items and
 * operationState receive data without any extra call.
 */
class CertificatesViewModel(
        private val dssUserItem: DssUserItem,
        private val userDao: CertificateRepository,
        private val resourceManager: ResourceManager,
) : BaseViewModel() {

    private val itemsLiveData = MutableLiveData<List<Any>>()
    // Written only by setSelectedCertificate and read by importPfx, which dereferences it with !!.
    // It must therefore be set before unlockAndSign reaches the import.
    private var selectedCertificate: DSSCertificate? = null
    private val operationStateLiveData = MutableLiveData<ConsumableEvent<DownloadState>>()
    private val messageLiveData = MutableLiveData<ConsumableEvent<String>>()
    private val policiesAvailableLiveData = MutableLiveData<Boolean>()

    init {
        loadCertificates()
    }

    // These getters return the backing MutableLiveData objects themselves, so callers can post to
    // them as well as observe them.
    val operationState: MutableLiveData<ConsumableEvent<DownloadState>>
        get() = operationStateLiveData
    val items: MutableLiveData<List<Any>>
        get() = itemsLiveData
    val policiesAvailable: MutableLiveData<Boolean>
        get() = policiesAvailableLiveData

    val message: MutableLiveData<ConsumableEvent<String>>
        get() = messageLiveData

    // Runs only from the listCertificates success callback and receives that call's whole
    // certificate array. Errors here leave the item list unchanged and post only an Error state.
    private fun loadCaPolicies(dssCertificates: Array<DSSCertificate>) {
        DSSPolicyManager.getDSSSignParamsExtended(
                dssUserItem.user,
                object : DSSPolicySignServerNetworkCallback {
                    override fun error(error: DSSNetworkError) {
                        operationState.value = ConsumableEvent(
                                DownloadState.Error(
                                        Failure.DssSdkFailure(
                                                error.message,
                                                error.isIgnorableNetworkError
                                        )
                                )
                        )
                    }

                    override fun success(dssSSP: DSSSignServerParams) {
                        // The full, unfiltered policy array is persisted. Because saving runs on
                        // the IO dispatcher, building the list below does not wait for it to
                        // finish.
                        saveCaPolicies(dssSSP.caPolicies)
                        // Example: a policy with id 5 is dropped when the list holds a Req whose
                        // caID is 5 and dssCertificateId is "a", and no Crt shares "a". Once a Crt
                        // with id "a" is present, policy 5 is kept again. Inside none, it refers
                        // to the certificate, not the policy.
                        val certPolicies = dssSSP.caPolicies.filter {
                            val requestWaitsForConfirmation = dssCertificates.any { req ->
                                req.type == DSSCertificate.Type.Req &&
                                        it.id == req.caID &&
                                        dssCertificates.none {
                                            req.dssCertificateId == it.dssCertificateId &&
                                                    it.type == DSSCertificate.Type.Crt
                                        }
                            }

                            !requestWaitsForConfirmation
                        }
                        // noPoliciesAvailable is true both when the server returned no policies
                        // and when every policy was filtered out above.
                        buildCertificateList(dssCertificates, certPolicies.isEmpty())
                        operationState.value = ConsumableEvent(DownloadState.Success)
                    }
                }

        )
    }

    /*  LOGIC:
        1.Policies which have a request waiting for confirmation (Req without a matching Crt) are excluded in loadCaPolicies.
        2.If there are no certificates and policies are available -> CREATE_CERTIFICATE, or CANNOT_CREATE_CERTIFICATE when the user info is disabled.
        3.Else if there are certificates:
            non-client certificates -> CERTIFICATE_ITEM
            client certificates accessible on this device or waiting for signing, except Rutoken NFC ones -> CERTIFICATE_ITEM
            client certificates not waiting for signing and not accessible on this device -> "another device" section
            client certificates on Rutoken NFC not waiting for signing -> external section
        4.After this step policiesAvailable = true / false
         * */
    private fun buildCertificateList(
            dssCertificates: Array<DSSCertificate>,
            noPoliciesAvailable: Boolean
    ) {
        // Final order: the certificates header, then the create item or the certificate rows, then
        // the external header with any NFC rows, then the NFC welcome header. If there are no
        // certificates and no usable policies, only the headers are produced and policiesAvailable
        // keeps its previous value.
        val itemsList = arrayListOf<Any>()
        itemsList += HeaderItem(resourceManager.getString(R.string.certificates))

        val nfcDSSCertificateList = arrayListOf<CertificateItem>()
        if (dssCertificates.isEmpty() && !noPoliciesAvailable) {
            // A null info counts as enabled, because null != false is true. Only an explicit false
            // leads to the cannot-create item.
            if (dssUserItem.info?.isEnabled != false) {
                itemsList.add(CreateCertificateItem())
            } else {
                itemsList.add(CannotCreateCertificateItem())
            }
            // This is set to false here even though usable policies exist, because this branch
            // shows the create item.
            policiesAvailableLiveData.value = false
        } else if (dssCertificates.isNotEmpty()) {
            val unmatchedCertificates = dssCertificates.getUnmatchedCertificates()
            val nonClientCertificateItems = unmatchedCertificates
                    .filter { !it.isClient }
                    .map { CertificateItem(it) }
            // Keeps client certificates that are usable here, meaning accessible on this device or
            // still in sign_wait. It excludes those whose keys come from rutokenNFC, which are
            // handled in the pass below.
            val clientCertificateItems = unmatchedCertificates
                    .filter {
                        it.isClient &&
                                (DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice(
                                        dssUserItem.user,
                                        it
                                ) || it.state == DSSCertificate.State.sign_wait)
                                &&
                        DSSKeysManagerNonQual.getKeysSourceIdentifier(
                                dssUserItem.user,
                                it.dssCertificateId
                        ) != KeysSourceIdentifier.rutokenNFC
                    }
                    .map { CertificateItem(it) }

            val anotherDeviceCertificateList = arrayListOf<CertificateItem>()
            // This second pass looks only at client certificates that are not in sign_wait.
            // NFC-backed ones go to the external section. Non-NFC ones not accessible here go to
            // the another-device section, and accessible non-NFC ones were already placed above.
            unmatchedCertificates
                    .filter {
                        it.isClient &&
                                it.state != DSSCertificate.State.sign_wait
                    }
                    .forEach {
                        val keysSourseIdentifier =
                                DSSKeysManagerNonQual.getKeysSourceIdentifier(
                                        dssUserItem.user,
                                        it.dssCertificateId
                                )

                        if (keysSourseIdentifier == KeysSourceIdentifier.rutokenNFC) {
                            // Only the rows in the external section are built with the second
                            // constructor argument set to true.
                            nfcDSSCertificateList += CertificateItem(it, true)
                        } else if (!DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice(
                                        dssUserItem.user,
                                        it
                                )) {
                            anotherDeviceCertificateList += CertificateItem(it)
                        }
                    }

            itemsList.addAll(nonClientCertificateItems)
            itemsList.addAll(clientCertificateItems)

            // The another-device header is added only when that section has rows, unlike the
            // external header below.
            if (anotherDeviceCertificateList.size > 0) {
                itemsList += HeaderItem(resourceManager.getString(R.string.certificates_on_another_device))
                itemsList.addAll(anotherDeviceCertificateList)
            }

            policiesAvailableLiveData.value = !noPoliciesAvailable
        }
        // The external header and the NFC welcome header are always added, even when there are no
        // certificates at all.
        itemsList += HeaderItem(resourceManager.getString(R.string.certificates_on_external))
        if (nfcDSSCertificateList.size > 0) {
            itemsList.addAll(nfcDSSCertificateList)
        }
        itemsList += HeaderItem(resourceManager.getString(R.string.welcome_nfc), true, R.drawable.ic_nfc)

        itemsLiveData.value = itemsList
    }

    // Posts Cancelled before the import, the same start signal that loadCertificates uses. The SDK
    // error callback classifies failures with isRecoverableError, while the network error callback
    // uses isIgnorableNetworkError.
    private fun importPfx(pin: String) {
        operationStateLiveData.value = ConsumableEvent(DownloadState.Cancelled)
        val dssUser = dssUserItem.user
        // Throws NullPointerException when no certificate has been selected.
        val selectedCertificate = selectedCertificate!!
        DSSCertificatesManagerNonQual.importPfx(
                dssUser, selectedCertificate,
                null, pin, object : DSSImportPfxCallback {
            override fun error(error: DSSError) {
                operationState.value = ConsumableEvent(
                        DownloadState.Error(
                                Failure.DssSdkFailure(
                                        error.message,
                                        error.isRecoverableError
                                )
                        )
                )
            }

            override fun success() {
                // The current item list is re-notified before Success and the restored message are
                // posted, so observers refresh the rows even though no reload is made.
                ListNotifier.notifyChanged(itemsLiveData)
                operationState.value = ConsumableEvent(DownloadState.Success)
                messageLiveData.value = ConsumableEvent((resourceManager.getString(R.string.message_backup_restored)))
            }

            override fun error(error: DSSNetworkError) {
                operationState.value = ConsumableEvent(
                        DownloadState.Error(
                                Failure.DssSdkFailure(
                                        error.message,
                                        error.isIgnorableNetworkError
                                )
                        )
                )
            }
        })
    }

    // Each policy is stored as CaPolicy(id, name), one call per entry. Any duplicate handling is
    // left to the repository.
    private fun saveCaPolicies(caPolicy: Array<DSSSignServerParams.CaPolicies>) {
        launchOnIo {
            caPolicy.forEach {
                userDao.saveCaPolicy(CaPolicy(it.id, it.name))
            }
        }
    }

    // Called both from init and from the event handler. Every call starts a fresh listCertificates
    // request.
    fun loadCertificates() {
        operationStateLiveData.value = ConsumableEvent(DownloadState.Cancelled)
        DSSCertificatesManager.listCertificates(
                dssUserItem.user,
                object : DSSCertificatesNetworkCallback {
                    override fun error(error: DSSNetworkError) {
                        operationState.value = ConsumableEvent(
                                DownloadState.Error(
                                        Failure.DssSdkFailure(
                                                error.message,
                                                error.isIgnorableNetworkError
                                        )
                                )
                        )
                    }

                    override fun success(dssCertificates: Array<DSSCertificate>) {
                        loadCaPolicies(dssCertificates)
                    }
                }
        )
    }

    fun setSelectedCertificate(certificate: DSSCertificate?) {
        selectedCertificate = certificate
    }

    // When the user is not ready to sign, the password is submitted first. importPfx runs only
    // from the success callback, and failures are posted through postState with the error's
    // showAlertError flag. The pin is passed only to importPfx.
    fun unlockAndSign(pin: String) {
        if (!dssUserItem.user.isReadyToSign) {
            SyraVoManager.submitPassword(
                    dssUserItem.user,
                    DssUserCallbackImpl(
                            { error ->
                                postState(DownloadState.Error(Failure.DssSdkFailure(error.message, error.showAlertError)))
                            },
                            { importPfx(pin) }
                    )
            )
        } else {
            importPfx(pin)
        }
    }

    // Sticky delivery means an event posted before this subscriber registers is still received.
    // Removing it first keeps later registrations from reloading again for the same event.
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleUpdateCertificatesScreenEvent(event: UpdateCertificatesScreenEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        loadCertificates()
    }
}
