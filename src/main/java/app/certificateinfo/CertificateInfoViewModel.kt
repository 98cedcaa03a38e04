/*
 * Backs a screen that shows one certificate or certificate request of a user and the actions on
 * it. Construction first resolves the user, either from the passed item or by matching the push's
 * user id against stored users. It then resolves the certificate, either passed in directly or
 * found in the server list by the push's ids. From that certificate it builds display rows on an
 * IO coroutine and publishes them through `items`, which is kept in the SavedStateHandle. Delete,
 * rename, install and PFX export or delete call the SDK managers with callbacks that report
 * progress through postState and refresh the LiveData; key operations first unlock the user with a
 * password unless isReadyToSign is already true.
 */
package app.certificateinfo

import android.os.Parcelable
import android.util.Base64
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import adapter.ChooseNameItem
import adapter.InfoItem
import certificateitems.CertificateDescriptionItem
import certificateitems.CertificateListItem
import app.certificates.DateTimeUtils
import app.certificates.Logger
import app.certificates.getCertificateStateText
import app.certificates.isIgnorableNetworkError
import app.certificates.isRecoverableError
import app.deeplink.DssPush
import app.deeplink.StorageType
import app.lantavel.DssUserItem
import org.greenrobot.eventbus.EventBus
import app.navigation.Router
import app.ui2.BaseViewModel
import app.ui2.ConsumableEvent
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.ResourceManager
import quamelia.CertificateRepository
import dsseventmodel.UpdateCertificatesScreenEvent
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManager
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSKeysManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.KeyInfo
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier
import ru.zaltevio.mydss.sdk.v2.utils.DSSCertificatesNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeletePfxCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSExportPfxCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.BaseApp
import ru.altatro.mydss.v2.environment.custom.DssUserCallbackImpl

/**
 * These wrap the imported extension functions as properties, so the error callbacks below can pass
 * the classification flag straight into AlertFailure; both accept nullable receivers.
 */
private val DSSNetworkError?.isIgnorableNetworkError get() = isIgnorableNetworkError()
private val DSSError?.isRecoverableError get() = isRecoverableError()

/**
 * Construction throws unless it gets either argDssUserItem or a dssPush with a userId, and either
 * argCertificate or a push certificate or request id.
 */
class CertificateInfoViewModel(
    state: SavedStateHandle,
    argDssUserItem: DssUserItem?,
    private val argCertificate: DSSCertificate?,
    private val dssPush: DssPush?,
    private val resourceManager: ResourceManager,
    private val router: Router,
    private val userDao: CertificateRepository
) : BaseViewModel() {
    // Set once in loadDssUser and stays null when no stored user matches dssPush.userId; every
    // method that uses dssUser!! needs it to be set.
    private var dssUser: DSSUser? = null
    private val dssUserItem: DssUserItem? = argDssUserItem
    // Kept in the SavedStateHandle under KEY_ITEMS, so after process restoration it already holds
    // the rows when init runs; loadCertificate relies on this to skip rebuilding.
    private val keyItems: MutableLiveData<List<Parcelable>> = state.getLiveData(KEY_ITEMS)
    private val certificateLiveData = MutableLiveData<DSSCertificate>()
    // Set only after a PFX export or delete has reloaded the list: true after an export, false
    // after a delete.
    private val signEnabledLiveData = MutableLiveData<ConsumableEvent<Boolean>>()

    // Serves as a template for the name row: copies carrying the friendly name go into the list,
    // and renameCertificate finds that row by its ChooseNameItem type to replace it.
    val nameItem = ChooseNameItem(
        resourceManager.getString(R.string.name_certificate), resourceManager.getString(R.string.set)
    )

    // The user must be resolved before the certificate, because findCertificate and
    // buildCertificateItems read dssUser. Properties used by these loaders are declared above this
    // block, since Kotlin runs initializers in declaration order.
    init {
        loadDssUser()
        loadCertificate()
    }

    val certificate: MutableLiveData<DSSCertificate>
        get() = certificateLiveData

    val signEnabled: MutableLiveData<ConsumableEvent<Boolean>>
        get() = signEnabledLiveData

    val items: MutableLiveData<List<Parcelable>>
        get() = keyItems

    // Returns the passed item if there was one, otherwise wraps the resolved user; this throws
    // when dssUser is null.
    fun getDssUserItem(): DssUserItem {
        return dssUserItem ?: DssUserItem(dssUser!!)
    }

    // Builds the rows for an issued certificate in a fixed order: name, template, subject
    // attributes, status, validity dates, key location (client certificates only), id and CA name.
    // The template and CA policy are fetched from the repository first, which is why this is a
    // suspend function; a null result from either lookup just omits its row.
    private suspend fun buildCertificateItems(certificate: DSSCertificate): List<Parcelable> {
        val ekuTemplate = userDao.getCertificateEkuTemplate(certificate.dssCertificateId)
        val caPolicy = userDao.getCaPolicy(certificate.caID)
        val items = arrayListOf<Parcelable>()
        // The name row always comes first, and a null friendly name shows as an empty value.
        items.add(nameItem.copy(value = certificate.friendlyName ?: ""))

        if (ekuTemplate != null) {
            items.add(InfoItem(R.string.certificate_template, ekuTemplate.key))
        }

        // Each subject DN attribute is looked up by its key and becomes a row only when present
        // and non-empty, so a certificate without an attribute simply has no row for it.
        certificate.subjectDN["2.5.4.3"].let { oidName ->
            if (!oidName.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_common_name, oidName))
            }
        }
        certificate.subjectDN["2.5.4.4"].let { oidSurname ->
            if (!oidSurname.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_surname, oidSurname))
            }
        }
        certificate.subjectDN["2.5.4.42"].let { oidGivenName ->
            if (!oidGivenName.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_given_name, oidGivenName))
            }
        }
        certificate.subjectDN["2.5.4.6"].let { oidCountry ->
            if (!oidCountry.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_country, oidCountry))
            }
        }
        certificate.subjectDN["2.5.4.8"].let { oidStateOrProvince ->
            if (!oidStateOrProvince.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_state_or_province, oidStateOrProvince))
            }
        }
        certificate.subjectDN["2.5.4.7"].let { oidLocalityName ->
            if (!oidLocalityName.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_locality_name, oidLocalityName))
            }
        }
        certificate.subjectDN["2.5.4.9"].let { oidStreet ->
            if (!oidStreet.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_street, oidStreet))
            }
        }
        certificate.subjectDN["2.5.4.10"].let { oidOrganization ->
            if (!oidOrganization.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_organization, oidOrganization))
            }
        }
        certificate.subjectDN["1.2.643.3.131.1.1"].let { oidInn ->
            if (!oidInn.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_inn, oidInn))
            }
        }
        certificate.subjectDN["1.2.643.100.4"].let { oidInnle ->
            if (!oidInnle.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_innle, oidInnle))
            }
        }
        certificate.subjectDN["1.2.643.100.3"].let { oidSnils ->
            if (!oidSnils.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_snils, oidSnils))
            }
        }
        certificate.subjectDN["1.2.840.113549.1.9.1"].let { oidEmail ->
            if (!oidEmail.isNullOrEmpty()) {
                items.add(InfoItem(R.string.certificate_oid_email, oidEmail))
            }
        }

        // The status row is added only when the SDK reports a state, and its text comes from
        // getCertificateStateText.
        if (certificate.state != null) {
            val stateString = certificate.state.getCertificateStateText(resourceManager)
            items.add(InfoItem(R.string.status, stateString))
        }

        // A zero timestamp counts as unset and is skipped; any other value is converted to local
        // date-time and formatted as day, month and year.
        if (certificate.notBefore != 0L) {
            val notBeforeDate = DateTimeUtils.toLocalDateTime(certificate.notBefore)
                .format(DateTimeUtils.getShortDayMonthYearFormatter())
            items.add(InfoItem(R.string.start_expiration_date, notBeforeDate))
        }

        if (certificate.notAfter != 0L) {
            val notAfterDate = DateTimeUtils.toLocalDateTime(certificate.notAfter)
                .format(DateTimeUtils.getShortDayMonthYearFormatter())
            items.add(InfoItem(R.string.end_expiration_date, notAfterDate))
        }

        // Only client certificates get a key location row, and which form it takes depends on the
        // key source the SDK reports for this certificate id.
        if (certificate.isClient) {
            val isKeyLocationRutokenNFC =
                DSSKeysManagerNonQual.getKeysSourceIdentifier(
                    dssUser!!,
                    certificate.dssCertificateId
                ) == KeysSourceIdentifier.rutokenNFC

            // For rutokenNFC keys the value is the model text and the serial on two lines, the
            // serial prefixed by "№". If no key of the user has this certificate id, the value is
            // an empty string.
            if (isKeyLocationRutokenNFC) {
                val keysLocation = DSSKeysManagerNonQual.getKeysForUser(dssUser!!)
                    .firstOrNull { key -> key.certificateId == certificate.dssCertificateId }
                    ?.let { key -> "${getRutokenModel(key)}\n№${getRutokenSerial(key)}" }
                    ?: ""
                items.add(InfoItem(R.string.certificate_keys_location, keysLocation))
            } else {
                // For any other source, the value says whether the certificate is accessible on
                // this device or on another device.
                val isAccessible = isAccessibleOnThisDevice(certificate)
                val keysLocation = getLocationText(isAccessible)
                var isAllowedItAdd = true
                // With Dss storage and an exportable key, the plain row is replaced. A
                // CertificateListItem is added only when the certificate is installed and its
                // state is active or out_of_order; its flag is true when the certificate is
                // archived, and false when it is not archived but accessible here. Every other
                // case adds no location row.
                if (dssUserItem?.info?.storageType == StorageType.Dss) {
                    val isExportable =
                        DSSKeysManagerNonQual.getKeysForUser(dssUser!!)
                            .firstOrNull { key -> key.certificateId == certificate.dssCertificateId }
                            ?.isExportable
                    if (isExportable == true) {
                        if (DSSCertificatesManagerNonQual.isCertificateInstalled(
                                dssUser!!,
                                certificate
                            )
                            && (certificate.state == DSSCertificate.State.active || certificate.state == DSSCertificate.State.out_of_order)
                        ) {
                            if (certificate.isArchived()) {
                                items.add(
                                    CertificateListItem(
                                        R.string.certificate_keys_location, keysLocation, true
                                    )
                                )
                            } else if (isAccessible) {
                                items.add(
                                    CertificateListItem(
                                        R.string.certificate_keys_location, keysLocation, false
                                    )
                                )
                            }
                        }
                        // Cleared whenever the key is exportable, even when the branch above added
                        // nothing, so the generic InfoItem is never added alongside or instead of
                        // it.
                        isAllowedItAdd = false
                    }
                }
                // Reached for storage other than Dss, when no key matches the certificate id (null
                // export flag), or when the key is not exportable.
                if (isAllowedItAdd) {
                    items.add(
                        InfoItem(R.string.certificate_keys_location, keysLocation)
                    )
                }
            }
        }

        // The certificate id row is added only when an id is present.
        if (certificate.dssCertificateId != null) {
            items.add(
                InfoItem(
                    R.string.certificate_id_title, certificate.dssCertificateId!!
                )
            )
        }

        if (caPolicy != null) {
            items.add(InfoItem(R.string.verification_center, caPolicy.name))
        }

        return items
    }

    // Reads the current certificate on the IO dispatcher and does nothing when none is set.
    // Because it runs off the main thread it uses postValue. Crt gets the full certificate rows,
    // Req gets the shorter request rows, and any other type logs and publishes an empty list.
    private fun loadCertificateItems() {
        launchOnIo {
            certificateLiveData.value?.apply {
                keyItems.postValue(when (type) {
                    DSSCertificate.Type.Crt -> buildCertificateItems(this)
                    DSSCertificate.Type.Req -> buildRequestItems(this)
                    else -> {
                        Logger.d(
                            this@CertificateInfoViewModel,
                            TAG,
                            "Unknown type: $type, list is empty"
                        )
                        listOf()
                    }
                })
            }
        }
    }

    // Request rows are an optional description link, the template, the request id and the CA name.
    // The template is looked up by the request id rather than by the certificate id.
    private suspend fun buildRequestItems(certificate: DSSCertificate): List<Parcelable> {
        val ekuTemplate = userDao.getCertificateEkuTemplateByRequestId(
            certificate.dssCertificateRequestId
        )
        val caPolicy = userDao.getCaPolicy(certificate.caID)
        val items = arrayListOf<Parcelable>()

        // The description item appears only when a template exists and carries a descriptionUri,
        // and it is placed first.
        ekuTemplate?.descriptionUri?.let {
            items.add(CertificateDescriptionItem(it))
        }

        if (ekuTemplate != null) {
            items.add(InfoItem(R.string.certificate_template, ekuTemplate.key))
        }

        if (certificate.dssCertificateRequestId != null) {
            items.add(
                InfoItem(
                    R.string.certificate_id_title, certificate.dssCertificateRequestId!!
                )
            )
        }

        if (caPolicy != null) {
            items.add(InfoItem(R.string.verification_center, caPolicy.name))
        }

        return items
    }

    // Maps the accessibility flag to one of two localized location strings; it is used both when
    // building rows and when refreshing them after a PFX change.
    private fun getLocationText(isAccessibleOnThisDevice: Boolean) =
        if (isAccessibleOnThisDevice) resourceManager.getString(R.string.certificate_location_on_this_device)
        else resourceManager.getString(R.string.certificate_location_on_another_device)

    // Delegates the check to the SDK and needs dssUser to be set.
    private fun isAccessibleOnThisDevice(certificate: DSSCertificate): Boolean {
        return DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice(dssUser!!, certificate)
    }

    // Does nothing without a user. It posts Cancelled first, then deletes right away if the user
    // is ready to sign. Otherwise it submits the password and deletes only on success; a password
    // failure becomes an alert that uses the error's showAlertError flag.
    fun deleteCertificateWithPassword() {
        dssUser?.let { user ->
            postState(DownloadState.Cancelled)
            if (user.isReadyToSign) {
                deleteCertificate()
            } else {
                SyraVoManager.submitPassword(user, DssUserCallbackImpl({ error ->
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(
                                error.message,
                                error.showAlertError
                            )
                        )
                    )
                }, { deleteCertificate() }))
            }
        }
    }

    // Exports the current certificate's key as a PFX protected by pfxPin. Both dssUser and a
    // current certificate are required. On success it reloads the list with signEnabled true; each
    // of the two error overloads maps to an alert whose flag comes from that error's
    // classification.
    private fun exportPfx(pfxPin: String) {
        postState(DownloadState.Cancelled)
        DSSCertificatesManagerNonQual.exportPfx(
            dssUser!!,
            certificateLiveData.value!!,
            null,
            pfxPin, object : DSSExportPfxCallback {

                override fun success() {
                    loadCertificates(true)
                }

                // Network errors carry the ignorable flag, while the SDK error overload below
                // carries the recoverable flag.
                override fun error(error: DSSNetworkError) {
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(
                                error.message, error.isIgnorableNetworkError
                            )
                        )
                    )
                }

                override fun error(error: DSSError) {
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(
                                error.message, error.isRecoverableError
                            )
                        )
                    )
                }
            })
    }

    // Removes the exported PFX for the current certificate and, on success, reloads the list with
    // signEnabled false; it has the same preconditions and error mapping as exportPfx.
    private fun deletePfx() {
        postState(DownloadState.Cancelled)
        DSSCertificatesManagerNonQual.deletePfx(dssUser!!,
            certificateLiveData.value!!,
            object : DSSDeletePfxCallback {
                override fun success() {
                    loadCertificates(false)
                }

                override fun error(error: DSSError) {
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(
                                error.message, error.isRecoverableError
                            )
                        )
                    )
                }

                override fun error(error: DSSNetworkError) {
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(
                                error.message, error.isIgnorableNetworkError
                            )
                        )
                    )
                }

            })
    }

    // Passes both ids of the current certificate, either of which may be null, and does nothing
    // without a user. On success it reports Success, posts user events and clears the navigation
    // stack, so the screen is left.
    private fun deleteCertificate() {
        dssUser?.let {
            DSSCertificatesManager.deleteCertificate(
                it, certificateLiveData.value?.dssCertificateId,
                certificateLiveData.value?.dssCertificateRequestId,
                object : DSSNetworkCallback {

                    override fun success() {
                        postState(DownloadState.Success)
                        postUserEvents(it)
                        router.clearStack()
                    }

                    override fun error(error: DSSNetworkError) {
                        postState(
                            DownloadState.Error(
                                Failure.AlertFailure(
                                    error.message, error.isIgnorableNetworkError
                                )
                            )
                        )
                    }
                })
        }
    }

    // Refetches the user's certificates after a PFX change, keeps the Crt entry whose id equals
    // the current one, and refreshes only the CertificateListItem row with the new flag. The
    // callback writes LiveData with setValue, which LiveData allows only on the main thread.
    private fun loadCertificates(signEnabled: Boolean) {
        DSSCertificatesManager.listCertificates(
            dssUser!!, object : DSSCertificatesNetworkCallback {
                override fun success(dssCertificates: Array<out DSSCertificate>) {
                    // The predicate reads the previous certificate through !!, so a current
                    // certificate must exist when this callback runs.
                    certificateLiveData.value = dssCertificates.firstOrNull { cert ->
                        cert.dssCertificateId == certificateLiveData.value!!.dssCertificateId
                                && cert.type == DSSCertificate.Type.Crt
                    }
                    // Works on a copy of the list and replaces the location row in place. When no
                    // such row exists, for example with non-Dss storage, the list is written back
                    // unchanged; a null list stays null.
                    val items = keyItems.value?.toMutableList()
                    val i = items?.indexOfFirst { item -> item is CertificateListItem } ?: -1
                    if (!items.isNullOrEmpty() && i != -1) {
                        val keysLocation = isAccessibleOnThisDevice(certificateLiveData.value!!).let {
                            getLocationText(it)
                        }
                        items[i] = CertificateListItem(
                            R.string.certificate_keys_location,
                            keysLocation, signEnabled
                        )
                    }
                    keyItems.value = items
                    postState(DownloadState.Success)
                    // Posted as sticky, so EventBus subscribers that register later still get the
                    // refreshed user.
                    EventBus.getDefault().postSticky(UpdateCertificatesScreenEvent(dssUser!!))
                    // Emitted after the rows are updated, so an observer sees the new flag
                    // together with the refreshed list.
                    signEnabledLiveData.value = ConsumableEvent(signEnabled)
                    postState(DownloadState.Success)
                }

                override fun error(error: DSSNetworkError) {
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(
                                error.message, error.isIgnorableNetworkError
                            )
                        )
                    )
                    // On a failed reload the list is emptied along with the error alert.
                    keyItems.value = arrayListOf()
                }
            })
    }

    // Returns the fixed model string only for rutokenNFC keys; for any other source it logs and
    // returns null.
    private fun getRutokenModel(keyInfo: KeyInfo): String? {
        if (keyInfo.keysSourceIdentifier != KeysSourceIdentifier.rutokenNFC) {
            Logger.d(this, TAG, "This is not rutoken NFC")
            return null
        }
        return resourceManager.getString(R.string.certificate_model_rutoken)
    }

    // Takes the serial from the text between the last '_' and the last '\' of the container name
    // and converts it from hexadecimal to decimal. For example, in "X_ff\Y" the last '_' is at 1
    // and the last '\' is at 4, so "ff" becomes "255". It returns null for other key sources or
    // when the name cannot be parsed.
    private fun getRutokenSerial(keyInfo: KeyInfo): String? {
        if (keyInfo.keysSourceIdentifier != KeysSourceIdentifier.rutokenNFC) {
            Logger.d(this, TAG, "This is not rutoken NFC")
            return null
        }

        val containerName = keyInfo.containerName
        val indexLastUnderscore: Int = containerName.lastIndexOf('_')
        val indexLastBackwardSlash: Int = containerName.lastIndexOf('\\')
        val isContainerNameContainsUnderscoreAndBackwardSlash: Boolean =
            indexLastUnderscore != -1 && indexLastBackwardSlash != -1
        // Needs at least one character between the two separators. A '_' directly before the '\'
        // leaves an empty slice and fails here, and so does a '\' that comes before the last '_'.
        val isUnderscoreBeforeBackwardSlash =
            isContainerNameContainsUnderscoreAndBackwardSlash && indexLastUnderscore + 1 < indexLastBackwardSlash
        if (isContainerNameContainsUnderscoreAndBackwardSlash && isUnderscoreBeforeBackwardSlash) {
            val hex = containerName.substring(
                indexLastUnderscore + 1, indexLastBackwardSlash
            )
            var decimal: String
            // toLong throws for text that is not hex and for values beyond the Long range. In that
            // case the raw hex slice is returned instead of a decimal number.
            try {
                decimal = hex.toLong(16).toString()
            } catch (e: NumberFormatException) {
                Logger.c(this, TAG, "Failed convert serial number to DEC", e)
                decimal = containerName.substring(indexLastUnderscore + 1, indexLastBackwardSlash)
            }
            return decimal
        }
        Logger.d(this, TAG, "Failed parse container name: $containerName")
        return null
    }

    // Throws when neither a user item nor a push user id is given. A passed item takes precedence.
    // With only a push, the stored users are searched by id, and no match leaves dssUser null.
    private fun loadDssUser() {
        if (dssUserItem == null && dssPush?.userId == null) {
            throw Exception(resourceManager.getString(R.string.error_empty_confirm_dss_vm_params))
        }
        if (dssUserItem == null) {
            dssUser = SyraVoManager.listStorage().firstOrNull { user ->
                user.dssUserId == dssPush?.userId
            }
        } else {
            Logger.f(this, TAG, "Dss user as argument")
            dssUser = dssUserItem.user
        }
    }

    // Throws unless there is a passed certificate or a push certificate or request id. A passed
    // certificate is shown at once, and its rows are built only when saved state holds none.
    // Otherwise the certificate is fetched from the server.
    private fun loadCertificate() {
        if (argCertificate == null && dssPush?.certificateId == null && dssPush?.certificateRequestId == null) {
            throw Exception("null certificate")
        }
        if (argCertificate != null) {
            Logger.f(this, TAG, "Certificate as argument")
            certificateLiveData.value = argCertificate
            if (keyItems.value.isNullOrEmpty()) {
                loadCertificateItems()
            }
        } else {
            findCertificate()
        }
    }

    // Installs the certificate for the user. On success it posts user events and clears the
    // navigation stack. SDK errors carry the recoverable flag, while network errors use the
    // single-argument AlertFailure form.
    fun installCertificate(certificate: DSSCertificate) {
        DSSCertificatesManagerNonQual.installCertificate(
            dssUser!!,
            certificate,
            object : DSSUserCallback {
                override fun success(user: DSSUser) {
                    Logger.f(
                        this, TAG, "Installed certificate successfully"
                    )
                    postUserEvents(user)
                    router.clearStack()
                }

                override fun error(error: DSSError) {
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(error.message, error.isRecoverableError)
                        )
                    )
                }

                override fun error(error: DSSNetworkError) {
                    postState(DownloadState.Error(Failure.AlertFailure(error.message)))
                }
            })
    }

    // True only when a user exists and the certificate is an active client Crt that is accessible
    // on this device and not yet installed.
    fun canInstall(): Boolean {
        val certificate = certificateLiveData.value
        val user = dssUser
        return user != null && certificate != null && certificate.type == DSSCertificate.Type.Crt && certificate.isClient && certificate.state == DSSCertificate.State.active && DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice(
            user,
            certificate
        ) && !DSSCertificatesManagerNonQual.isCertificateInstalled(user, certificate)
    }

    // True only when a user exists and the certificate is a client request whose state is
    // sign_wait.
    fun canSign(): Boolean {
        val certificate = certificateLiveData.value
        return dssUser != null && certificate != null && certificate.type == DSSCertificate.Type.Req && certificate.isClient && certificate.state == DSSCertificate.State.sign_wait
    }

    // Public, so the screen can call it again, and does nothing without a user. When the push has
    // a certificate id, it matches that id among Crt entries; otherwise it matches the request id
    // among Req entries. With no match the certificate becomes null, and loadCertificateItems then
    // publishes nothing.
    fun findCertificate() {
        postState(DownloadState.Cancelled)
        dssUser?.apply {
            DSSCertificatesManager.listCertificates(
                dssUser!!,
                object : DSSCertificatesNetworkCallback {
                    override fun success(dssCertificates: Array<out DSSCertificate>) {
                        certificateLiveData.value =
                            dssCertificates.firstOrNull { dssCertificate ->
                                if (dssPush?.certificateId != null) {
                                    dssCertificate.dssCertificateId == dssPush.certificateId
                                        && dssCertificate.type == DSSCertificate.Type.Crt
                                } else {
                                    dssPush?.certificateRequestId != null
                                        && dssCertificate.dssCertificateRequestId == dssPush.certificateRequestId
                                        && dssCertificate.type == DSSCertificate.Type.Req
                                }
                            }
                        Logger.f(
                            this,
                            TAG,
                            "Certificate find ${certificateLiveData.value}"
                        )
                        loadCertificateItems()
                        postState(DownloadState.Success)
                    }

                    override fun error(error: DSSNetworkError) {
                        Logger.d(
                            this,
                            TAG,
                            "Failed load certificates with $error"
                        )
                        postState(
                            DownloadState.Error(
                                Failure.AlertFailure(
                                    error.message, error.isIgnorableNetworkError
                                )
                            )
                        )
                        // On failure the rows are cleared so the screen shows an empty list beside
                        // the alert.
                        keyItems.value = arrayListOf()
                    }
                })
        }
    }

    // Writes the current certificate or request as text to the "certs" folder in the app cache.
    // The file is named by type and id, for example Certificate_<id>.cer or
    // CertificateRequest_<id>.req. It returns the file, or null when the folder cannot be created,
    // the content is missing, decoding fails or any other exception occurs.
    fun saveCertificateFile(): File? {
        try {
            val fileName = if (certificateLiveData.value?.type == DSSCertificate.Type.Crt) {
                "Certificate_${certificateLiveData.value?.dssCertificateId}.cer"
            } else {
                "CertificateRequest_${certificateLiveData.value?.dssCertificateRequestId}.req"
            }
            // The folder is created on first use; only one directory level is made.
            val dir = File(BaseApp.getInstance()?.cacheDir, "certs")
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    Logger.d(this, TAG, "Failed to create certificates directory")
                    return null
                }
            }

            val downloadedCertFile = File(dir, fileName)
            // use closes the stream on every exit, including the null results returned from inside
            // the block.
            return BufferedOutputStream(FileOutputStream(downloadedCertFile)).use { outputStream ->
                val fullCertStr = StringBuilder("-----BEGIN CERTIFICATE-----\n")
                val originalBase64: String? = certificateLiveData.value?.content
                if (originalBase64 == null) {
                    Logger.d(this, message = "Certificate content is null")
                    return@use null
                }
                try {
                    // The stored content is decoded once and read as ASCII text. If that text
                    // decodes as Base64 again, the once-decoded text becomes the body. If it does
                    // not, the inner decode throws and the original content is used as the body.
                    var certBase64 = String(
                        Base64.decode(originalBase64, Base64.NO_WRAP), StandardCharsets.US_ASCII
                    )
                    try {
                        // The content may be Base64 encoded twice; keep the original if not
                        Base64.decode(certBase64, Base64.NO_WRAP)
                        Logger.f(this, message = "Successfully decoded Base64 under Base64")
                    } catch (e: IllegalArgumentException) {
                        Log.i(TAG, "There is not another Base64 under original Base64", e)
                        certBase64 = originalBase64
                    }
                    // The chosen body is wrapped between the BEGIN and END lines and written as
                    // bytes in the platform default charset.
                    fullCertStr.append(certBase64).append("\n-----END CERTIFICATE-----")
                    val bytes = fullCertStr.toString().toByteArray()
                    outputStream.write(bytes, 0, bytes.size)
                    outputStream.flush()

                    downloadedCertFile
                } catch (e: Exception) {
                    Logger.d(this, message = "Caught exception decoding $originalBase64")
                    null
                }
            }
        } catch (e: Exception) {
            Logger.c(this, TAG, "Could not save downloaded certificate", e)
            return null
        }
    }

    // Does nothing without a user, and needs a current certificate with an id. On success it
    // replaces the name row in place, found by its type, then posts user events and Success; if
    // that row is missing, the list is written back unchanged.
    fun renameCertificate(newFriendlyName: String) {
        val user = dssUser ?: return
        postState(DownloadState.Cancelled)
        DSSCertificatesManager.setCertificateFriendlyName(
            user, certificateLiveData.value?.dssCertificateId!!, newFriendlyName,
            object : DSSNetworkCallback {
                override fun success() {
                    val items = keyItems.value?.toMutableList()
                    val i = items?.indexOfFirst { item -> item is ChooseNameItem } ?: -1
                    if (!items.isNullOrEmpty() && i != -1) {
                        items[i] = nameItem.copy(value = newFriendlyName)
                    }
                    keyItems.value = items
                    postUserEvents(user)
                    postState(DownloadState.Success)
                }

                override fun error(error: DSSNetworkError) {
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(error.message, error.isIgnorableNetworkError)
                        )
                    )
                }
            }
        )
    }

    // Uses the same unlock pattern as deleteCertificateWithPassword, passing the given password to
    // exportPfx as the PFX PIN once the user is unlocked; it throws if there is no user.
    fun exportPfxWithPassword(recoveryPass: String) {
        dssUser!!.apply {
            if (isReadyToSign) {
                exportPfx(recoveryPass)
            } else {
                SyraVoManager.submitPassword(this, DssUserCallbackImpl({ error ->
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(
                                error.message,
                                error.showAlertError
                            )
                        )
                    )
                }, { exportPfx(recoveryPass) }))
            }
        }
    }

    // Uses the same unlock pattern for deleting the PFX; a password failure becomes an alert, and
    // it throws if there is no user.
    fun deletePfxWithPassword() {
        dssUser!!.apply {
            if (isReadyToSign) {
                deletePfx()
            } else {
                SyraVoManager.submitPassword(this, DssUserCallbackImpl({ error ->
                    postState(
                        DownloadState.Error(
                            Failure.AlertFailure(
                                error.message,
                                error.showAlertError
                            )
                        )
                    )
                }, { deletePfx() }))
            }
        }
    }

    // KEY_ITEMS is public because it is the SavedStateHandle key that holds the rows across
    // process restoration.
    companion object {
        private const val TAG = "CertificateInfoViewModel"
        const val KEY_ITEMS = "key_items"
    }
}
