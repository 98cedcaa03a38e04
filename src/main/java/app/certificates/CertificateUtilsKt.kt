/*
 * Extension helpers that classify DSS devices, users and certificate arrays into display resources
 * and summary states, and show confirm dialogs from fragments. The certificate helpers build on
 * one another: the has- predicates and the filtering functions feed getCertificatesStatus, which
 * tests them in a fixed order and returns the first matching CertificateRequestState.
 * findCertificateToDisplay uses the same type, state and installation checks, plus per-certificate
 * warning flags from ApplicationSettings, to pick one item to warn about. The dialog helpers each
 * check the tag with isDialogAbsent first, so the same dialog is not shown twice.
 */
package app.certificates

import android.content.Context
import app.lantavel.CertificateRequestState
import ad.ApplicationSettings
import app.time.TimeProvider
import app.ui2.BaseFragment
import app.ui2.ConfirmDialog
import app.ui2.Failure
import app.ui2.ResourceManager
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificate.State
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual.isCertificateAccessibleOnThisDevice
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual.isCertificateInstalled
import ru.zaltevio.mydss.sdk.v2.DSSDevice
import ru.zaltevio.mydss.sdk.v2.DSSDevice.DSSDeviceStatus.*
import ru.zaltevio.mydss.sdk.v2.DSSKeysManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.altatro.mydss.v2.R

/**
 * Both the DSS user id and the key id must match. A device of the right user but a different key
 * gives false.
 */
fun DSSDevice.isDeviceOfUserAndKey(dssUserId: String, myDSSKeyId: String): Boolean {
    return this.dssUserId == dssUserId && myDSSKeyID == myDSSKeyId
}
fun DSSNetworkError?.isIgnorableNetworkError() = true
/**
 * Returns false only when the error's type equals 16. A null receiver gives null?.type, which is
 * null and so not 16, and counts as recoverable.
 */
fun DSSError?.isRecoverableError() = this?.type != 16

/**
 * True if the user's notAfter is already in the past or the status is Expired. A null status falls
 * back to the notAfter check alone.
 */
fun DSSUser.isDeviceExpired(status: DSSDevice.DSSDeviceStatus?): Boolean {
    val now = TimeProvider.currentTime()
    return notAfter < now || status == Expired
}

/**
 * Maps a status to a string resource id, not a string. A null status maps to the status-check
 * error text.
 */
fun DSSDevice.DSSDeviceStatus?.getDeviceStatusText() = when (this) {
    null -> R.string.status_check_error
    Created -> R.string.device_status_created
    Installed -> R.string.device_status_installed
    NotVerified -> R.string.device_status_not_verified
    ApproveRequired -> R.string.device_status_approve_required
    Rejected -> R.string.device_status_rejected
    Active -> R.string.device_status_active
    Expired -> R.string.device_status_expired
    Inactive -> R.string.device_status_inactive
}

/**
 * Returns an attribute id to resolve against the theme. A null status falls into the else branch
 * and gets textColor.
 */
fun DSSDevice.DSSDeviceStatus?.getDeviceStatusColor() = when (this) {
    Rejected, Expired, Inactive -> R.attr.red
    else -> R.attr.textColor
}

/**
 * A null state gives an empty string and does no resource lookup. Each other state is resolved
 * through the ResourceManager.
 */
fun DSSCertificate.State?.getCertificateStateText(resourceManager: ResourceManager) = when (this) {
    null -> ""
    State.registration -> resourceManager.getString(R.string.registration)
    State.pending -> resourceManager.getString(R.string.pending)
    State.accepted -> resourceManager.getString(R.string.accepted)
    State.rejected -> resourceManager.getString(R.string.rejected)
    State.active -> resourceManager.getString(R.string.active)
    State.out_of_order -> resourceManager.getString(R.string.out_of_order)
    State.hold -> resourceManager.getString(R.string.hold)
    State.revoked -> resourceManager.getString(R.string.revoked)
    State.not_valid -> resourceManager.getString(R.string.not_valid)
    State.sign_wait -> resourceManager.getString(R.string.sign_wait)
}

/**
 * Returns the getDaysUntil result only when it falls in 0..29, and null otherwise.
 */
@get:JvmName("daysUntilExpiry")
val DSSUser.daysUntilExpiry: Int? get() = getDaysUntilExpiry()

/**
 * Values outside 0..29 become null. For example, 30 days left gives null, and a date already
 * passed gives a negative count and also null.
 */
fun DSSUser.getDaysUntilExpiry(): Int? {
    val days = notAfter.getDaysUntil()
    return days.takeIf { it in 0..29 }
}


/**
 * Only client-side Req entries count here. A sign_wait Req that is not client gives false.
 */
fun Array<out DSSCertificate>.hasSignWaitRequest(): Boolean {
    return any {
        it.isClient &&
                it.type == DSSCertificate.Type.Req &&
                it.state == DSSCertificate.State.sign_wait
    }
}
/**
 * Finds a client Crt that the SDK reports as accessible on this device but not installed on it.
 */
fun Array<out DSSCertificate>.hasCertificateNotInstalled(user: DSSUser): Boolean {
    return any {
        it.isClient &&
                it.type == DSSCertificate.Type.Crt &&
                isCertificateAccessibleOnThisDevice(user, it) &&
                !isCertificateInstalled(user, it)
    }
}

/**
 * Unlike the other predicates, this one ignores isClient. Any Crt in active or out_of_order state
 * counts.
 */
fun Array<out DSSCertificate>.hasActiveCertificate(): Boolean =
    any {
        it.type == DSSCertificate.Type.Crt &&
                (it.state == DSSCertificate.State.active || it.state == DSSCertificate.State.out_of_order)
    }

/**
 * A Req survives only if no Crt shares its dssCertificateId. Types other than Crt and Req are
 * dropped.
 */
fun Array<out DSSCertificate>.getUnmatchedCertificates(): List<DSSCertificate> =
    filter { cert ->
        when (cert.type) {
            DSSCertificate.Type.Crt -> true  // Оставляем все CRT
            // For example, Req id 5 next to Crt id 5 is removed, while Req id 6 with no Crt 6 is
            // kept.
            DSSCertificate.Type.Req -> none { crt ->
                crt.type == DSSCertificate.Type.Crt &&
                        cert.dssCertificateId == crt.dssCertificateId
            }
            else -> false
        }
    }

/**
 * Gives the same result as getUnmatchedCertificates, but without the Crt entries.
 */
fun Array<out DSSCertificate>.getUnmatchedRequests(): List<DSSCertificate> =
    /** Матчим REQ с CRT по ID и оставляем только несопоставленные */
    filter { request ->
        request.type == DSSCertificate.Type.Req &&
                none { crt ->
                    crt.type == DSSCertificate.Type.Crt &&
                            request.dssCertificateId == crt.dssCertificateId
                }
    }

// Активные сертификаты, установленные на этом устройстве, и сертификаты на Рутокен NFC
fun Array<out DSSCertificate>.getCertificatesRequiringDevice(user: DSSUser): List<DSSCertificate> =
    filter { cert ->
        val meetsBasicCriteria = cert.type == DSSCertificate.Type.Crt &&
                (cert.state == State.active || cert.state == State.out_of_order)

        // Only client certificates that are missing or not installed here take this branch. A
        // non-client active certificate passes on the basic criteria alone.
        if (meetsBasicCriteria && cert.isClient &&
            (!isCertificateAccessibleOnThisDevice(user, cert) || !isCertificateInstalled(user, cert))) {
            // Не установленные на этом устройстве учитываются только для KeysSourceIdentifier.rutokenNFC
            val keysSourceIdentifier = DSSKeysManagerNonQual.getKeysSourceIdentifier(user, cert.dssCertificateId)
            // A key source looked up by certificate id decides the case, so only rutokenNFC-backed
            // certificates count as requiring this device.
            keysSourceIdentifier == KeysSourceIdentifier.rutokenNFC
        } else {
            meetsBasicCriteria
        }
    }

/**
 * The branches are tested in order, and the first true one wins. An empty array falls through
 * every check to EMPTY.
 */
fun Array<out DSSCertificate>.getCertificatesStatus(user: DSSUser): CertificateRequestState {
    return when {
        // A pending signature takes priority over every other state. It is then refined by whether
        // a device-bound certificate, any active certificate, or neither exists.
        hasSignWaitRequest() -> when {
            getCertificatesRequiringDevice(user).isNotEmpty() ->
                CertificateRequestState.UNSIGNED_REQUEST

            hasActiveCertificate() ->
                CertificateRequestState.UNSIGNED_REQUEST_AND_ACTIVE_CERTIFICATES_ON_ANOTHER_DEVICE

            else -> CertificateRequestState.UNSIGNED_REQUEST_AND_NO_ACTIVE_CERTIFICATES_AT_ALL
        }

        // Reached only when no sign_wait request exists. The refinement follows the same three-way
        // pattern as the sign_wait branch.
        hasCertificateNotInstalled(user) -> when {
            getCertificatesRequiringDevice(user).isNotEmpty() ->
                CertificateRequestState.NOT_INSTALLED

            hasActiveCertificate() ->
                CertificateRequestState.NOT_INSTALLED_AND_ACTIVE_CERTIFICATES_ON_ANOTHER_DEVICE

            else -> CertificateRequestState.NOT_INSTALLED_AND_NO_ACTIVE_CERTIFICATES_AT_ALL
        }

        getCertificatesRequiringDevice(user).isNotEmpty() -> CertificateRequestState.ACTIVE_CRT

        // REJECTED needs every unmatched request to be rejected. A mix of one rejected and one
        // pending request skips this branch and yields REQ on the next branch.
        getUnmatchedRequests().let { unmatchedRequests ->
            unmatchedRequests.isNotEmpty() && unmatchedRequests.all { it.state == State.rejected }
        } -> CertificateRequestState.REJECTED

        getUnmatchedRequests().isNotEmpty() -> CertificateRequestState.REQ

        // HOLD applies only when there is at least one Crt and every Crt is on hold. A single
        // active Crt would already have been caught by the earlier checks.
        filter { it.type == DSSCertificate.Type.Crt }
            .let { it.isNotEmpty() && it.all { it.state == State.hold } } ->
            CertificateRequestState.HOLD

        // Crts exist, but none is active or out_of_order, for example all of them revoked or a mix
        // of hold and not_valid.
        filter { it.type == DSSCertificate.Type.Crt }
            .let { it.isNotEmpty() && it.none { it.state == State.active || it.state == State.out_of_order } } ->
            CertificateRequestState.INACTIVE_CRT

        else -> CertificateRequestState.EMPTY
    }
}

/**
 * Collects problem certificates, then picks one of them. A null settings makes every flag check
 * compare null with true, so no warning counts as already set.
 */
fun Array<out DSSCertificate>.findCertificateToDisplay(user: DSSUser, settings: ApplicationSettings?):
        DSSCertificate? = arrayListOf<DSSCertificate>().apply {

    for (certificate in this@findCertificateToDisplay) {

        // The when branches cover, in order: not installed here, expiring or expired, invalid or
        // held, and rejected or unsigned requests. Each is skipped once its warning flag is set
        // for that id.
        val shouldAddForDisplay = when {
            certificate.type == DSSCertificate.Type.Crt &&
                    (certificate.state == State.active || certificate.state == State.out_of_order) &&
                    certificate.isClient &&
                    isCertificateAccessibleOnThisDevice(user, certificate) &&
                    !isCertificateInstalled(user, certificate) &&
                    settings?.isNotInstalledWarningSet(certificate.dssCertificateId) != true -> true

            // Because && binds tighter than ||, this means: 0..29 days left with no will-expire
            // flag, or notAfter already passed with no expire flag.
            certificate.type == DSSCertificate.Type.Crt &&
                    (certificate.state == State.active || certificate.state == State.out_of_order) &&
                    (certificate.notAfter.getDaysUntil() in 0..29 &&
                            settings?.isWillExpireWarningSet(certificate.dssCertificateId) != true ||
                            certificate.notAfter < TimeProvider.currentTime() &&
                            settings?.isExpireWarningSet(certificate.dssCertificateId) != true) -> true

            // Both the not_valid and the hold checks apply to Crt entries only.
            certificate.type == DSSCertificate.Type.Crt &&
                    (certificate.state == State.not_valid &&
                            settings?.isExpireWarningSet(certificate.dssCertificateId) != true ||
                            certificate.state == State.hold &&
                            settings?.isHoldWarningSet(certificate.dssCertificateId) != true) -> true

            else -> certificate.type == DSSCertificate.Type.Req && certificate.state == State.rejected &&
                    settings?.isRejectedWarningSet(certificate.dssCertificateRequestId) != true ||
                    certificate.isClient && certificate.state == State.sign_wait &&
                    settings?.isNotSignedWarningSet(certificate.dssCertificateRequestId) != true
        }

        // For Req entries, the flags are keyed by dssCertificateRequestId, not by
        // dssCertificateId.
        if (shouldAddForDisplay) add(certificate)
    }

    // Each collected item is passed to log on the receiver array before selection.
    forEach { this@findCertificateToDisplay.log(message = "Found problem item $it") }
}.run {
    // The priority is a sign_wait Req first, then an active client Crt that is accessible but not
    // installed, then the item with the latest notBefore. An empty collection returns null.
    firstOrNull { it.type == DSSCertificate.Type.Req && it.state == State.sign_wait } ?:
    firstOrNull { certificate ->
        // Активные сертификаты, доступные, но не установленные
        certificate.type == DSSCertificate.Type.Crt &&
                (certificate.state == State.active || certificate.state == State.out_of_order) &&
                certificate.isClient &&
                isCertificateAccessibleOnThisDevice(user, certificate) &&
                !isCertificateInstalled(user, certificate)
    } ?:
    maxByOrNull { it.notBefore }
}

/**
 * A null or blank friendlyName falls back to the certificate_id text. That text uses
 * dssCertificateId, or dssCertificateRequestId when the id is null.
 */
fun DSSCertificate.getDisplayName(context: Context): String? {
    return (friendlyName?.toString()?.isBlank() ?: true).let { friendlyNameBlank ->
        if (friendlyNameBlank) context.getString(R.string.certificate_id, dssCertificateId ?: dssCertificateRequestId)
        else friendlyName?.toString()
    }
}

/**
 * Null or blank input returns an empty string.
 */
fun stripUrlScheme(url: String?): String {
    if (url.isNullOrBlank()) return ""
    var result = url

    if (result.startsWith("https://", ignoreCase = true)) result = result.drop("https://".length)
    if (result.startsWith("http://", ignoreCase = true)) result = result.drop("http://".length)
    if (result.startsWith("www.", ignoreCase = true)) result = result.drop("www.".length)

    return result
}

/**
 * The second button is shown only for an old QR failure.
 */
fun BaseFragment<*>.showFailureDialog(tag: String, failure: Failure.AlienQrCodeFailure) {
    // Skipped when a dialog with this tag is already present. showNow adds it to
    // childFragmentManager at once, so a repeated call then sees it.
    if (isDialogAbsent(tag)) {
        ConfirmDialog.Builder()
            .setPositiveButton(R.string.ok)
            .setNegativeButton(R.string.cancel)
            .setTitle(failure.getTitle(requireContext()))
            .setMessage(failure.getMessage(requireContext()))
            .setTag(tag)
            .setCancelable(false)
            .setSecondButtonVisible(failure.isOldQr)
            .setFailure(failure)
            .build().showNow(childFragmentManager, tag)
    }
}

/**
 * Both buttons are always visible here, and the failure object is attached to the dialog.
 */
fun BaseFragment<*>.showDeclinedDialog(tag: String, declinedFailure: Failure.AccountCreationRejectedFailure) {
    if (isDialogAbsent(tag)) {
        ConfirmDialog.Builder()
            .setPositiveButton(R.string.provider)
            .setNegativeButton(R.string.close)
            .setTitle(declinedFailure.getTitle(requireContext()))
            .setMessage(declinedFailure.getMessage(requireContext()))
            .setFailure(declinedFailure)
            .setTag(tag)
            .setCancelable(false)
            .setSecondButtonVisible(true)
            .build().showNow(childFragmentManager, tag)
    }
}

/**
 * Title, tag and cancelability are set after the apply block, so they hold for both layouts.
 */
fun BaseFragment<*>.showPushTokenErrorDialog(tag: String, failure: Failure, oneButton: Boolean = false) {
    if (isDialogAbsent(tag)) {
        ConfirmDialog.Builder().apply {
            // In one-button mode, the positive button reads next and the second button is hidden.
            // Otherwise close and next are both shown, each layout with its own message.
            if (oneButton) {
                setPositiveButton(R.string.next)
                setSecondButtonVisible(false)
                setMessage(getString(R.string.push_token_only_error))
            } else {
                setPositiveButton(R.string.close)
                setNegativeButton(R.string.next)
                setSecondButtonVisible(true)
                setMessage(getString(R.string.push_token_error))
            }
        }
        .setTitle(failure.getTitle(requireContext()))
        .setTag(tag)
        .setCancelable(false)
        .build().showNow(childFragmentManager, tag)
    }
}
