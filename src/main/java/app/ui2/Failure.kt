/*
 * Models the failures the UI can report. Each failure turns itself into a localized title and
 * message from a Context. The sealed base supplies a generic error title and an unknown-error
 * message. Each subtype either keeps those defaults, overrides them with fixed resource strings,
 * or derives them from data it carries. Two subtypes are also Parcelable; each writes its fields
 * in a fixed order, and its CREATOR reads them back in that same order.
 */
package app.ui2

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.certificates.Logger
import app.network.ServerErrorBody
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.altatro.mydss.v2.R

sealed class Failure {
    /**
     * This is the fallback message for every subtype that does not override it, and the overrides
     * that carry text of their own also fall back to it when that text is null or empty.
     */
    open fun getMessage(context: Context): String = context.getString(R.string.failure_unknown_error)

    open fun getTitle(context: Context): String = context.getString(R.string.error)

    object NetworkConnectionFailure : Failure() {
        override fun getMessage(context: Context): String = context.getString(R.string.failure_network_connection)
    }

    object FileTooLargeFailure : Failure() {
        override fun getMessage(context: Context): String = context.getString(R.string.error_very_large_file)
    }

    object FileReadFailure : Failure() {
        override fun getMessage(context: Context): String = context.getString(R.string.error_read_file)
    }

    object NeverAskFilesFailure : Failure() {
        override fun getMessage(context: Context): String = context.getString(R.string.message_never_ask_files)
    }

    /**
     * These six objects override nothing, so each shows the generic error title with the
     * unknown-error message.
     */
    object InternalFailure : Failure()
    object TimeoutFailure : Failure()
    object CancelledFailure : Failure()
    object AccessDeniedFailure : Failure()
    object InvalidDataFailure : Failure()
    object UnsupportedFailure : Failure()

    object SelfRegistrationForbiddenFailure : Failure() {
        override fun getMessage(context: Context): String = context.getString(R.string.message_self_registration_is_forbidden)
    }

    data class DssFailure(val dssErrorResponse: ServerErrorBody) : Failure() {
        override fun getMessage(context: Context): String =
                if (dssErrorResponse.message.isNullOrEmpty()) {
                    context.getString(R.string.failure_unknown_error)
                } else {
                    dssErrorResponse.message
                }
    }

    object PushTokenFailure : Failure() {
        override fun getMessage(context: Context): String = context.getString(R.string.push_token_error)
        override fun getTitle(context: Context) = context.getString(R.string.error)
    }

    object RegistrationAgainFailure : Failure() {
        override fun getMessage(context: Context): String = context.getString(R.string.registration_again)
        override fun getTitle(context: Context) = context.getString(R.string.error)
    }

    /**
     * shouldShowAlertError and cancelable are only stored here; nothing in this class reads them,
     * so callers decide what they mean.
     */
    data class DssSdkFailure(
            val message: String?,
            val shouldShowAlertError: Boolean = true,
            private val titleAlert: String = "",
            val cancelable: Boolean = true
    ) : Failure() {
        override fun getMessage(context: Context): String =
                if (message.isNullOrEmpty()) {
                    context.getString(R.string.failure_unknown_error)
                } else {
                    message
                }
        /**
         * isBlank also treats a whitespace-only title such as "  " as missing, so the default
         * error title is shown instead.
         */
        override fun getTitle(context: Context) = if (titleAlert.isBlank()) context.getString(R.string.error) else titleAlert
    }

    /** A failure with a message of its own; the flag tells whether it is shown as an alert. */
    data class NetworkError(val message: String?, val shouldShowAlertError: Boolean = true) : Failure() {
        /**
         * takeUnless yields null for both null and empty text, and the elvis then falls back to
         * the base message; AlertFailure and ServerError below resolve their messages the same
         * way.
         */
        override fun getMessage(context: Context): String = message.takeUnless { it.isNullOrEmpty() } ?: super.getMessage(context)
    }

    data class AlertFailure(val message: String?, val shouldShowAlertError: Boolean = true) : Failure() {
        override fun getMessage(context: Context): String = message.takeUnless { it.isNullOrEmpty() } ?: super.getMessage(context)
    }

    data class ServerError(val message: String?, val shouldShowAlertError: Boolean = true) : Failure() {
        override fun getMessage(context: Context): String = message.takeUnless { it.isNullOrEmpty() } ?: super.getMessage(context)
    }

    /**
     * The flags are vars so that init can set them. Values passed to the constructor act as
     * starting values, and init can only raise isOldQr to true, never lower it.
     */
    data class AlienQrCodeFailure(val qrValue: String, var isOldQr: Boolean = false, var isOldAppInstalled: Boolean = false) : Failure(), Parcelable {

        init {
            // QR codes of the old app have 6..9 lines and start with a three-digit type code
            qrValue.split("\n").apply {
                // For example, "201" followed by five more lines splits into 6 parts and is marked
                // old. The same text with only 5 lines, or with a first line of "204", stays an
                // alien QR.
                if (size in 6..9 && this[0].length == 3 && this[0] in listOf("201", "202", "203")) {
                    isOldQr = true
                }
            }
            if (isOldQr) {
                Logger.info(this, "Failure", "Scanned QR from old app")
                try {
                    // The lookup uses the SDK singleton's context rather than a caller's. A null
                    // anywhere in these chains leaves isOldAppInstalled unchanged, and the catch
                    // below keeps any exception from failing construction.
                    val installedPackages = MyDss.getInstance()?.context?.packageManager?.getInstalledPackages(0)
                    val oldAppPackageName = MyDss.getInstance()?.context?.getString(R.string.old_app_package)
                    installedPackages?.let { packages ->
                        packages.any { p -> p?.packageName != null && p.packageName == oldAppPackageName }.let {
                            if (it) {
                                isOldAppInstalled = true
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.warning(this, "Failure", "Caught exception trying to find mydss 1.0")
                }
            } else {
                Logger.info(this, "Failure", "Scanned alien QR")
            }
        }

        /**
         * Cases are tested in order: an old QR with the app present gets the open-app destination,
         * an old QR alone gets the store destination, and anything else gets the generic alien-QR
         * text.
         */
        override fun getMessage(context: Context) =
                when {
                    isOldQr && isOldAppInstalled ->
                        context.getString(R.string.message_old_qr,context.getString(R.string.message_old_qr_destination_open_app))
                    isOldQr ->
                        context.getString(R.string.message_old_qr,context.getString(R.string.message_old_qr_destination_google_play))
                    else ->
                        context.getString(R.string.message_alien_qr)
                }

        override fun getTitle(context: Context) = context.getString(R.string.title_alien_qr)

        /**
         * The write order of qrValue, then isOldQr, then isOldAppInstalled (booleans as 1 or 0)
         * must match the read order in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            parcel.writeString(qrValue)
            parcel.writeInt(if (isOldQr) 1 else 0)
            parcel.writeInt(if (isOldAppInstalled) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AlienQrCodeFailure> {
                override fun createFromParcel(parcel: Parcel): AlienQrCodeFailure {
                    // The non-null assertion relies on qrValue being non-null when it was written.
                    // Because the flags pass through the constructor, init runs again on
                    // unparcelling, including the installed-package lookup.
                    return AlienQrCodeFailure(parcel.readString()!!, parcel.readInt() != 0, parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<AlienQrCodeFailure?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class AccountCreationRejectedFailure(val link: String?) : Failure(), Parcelable {

        override fun getMessage(context: Context): String = context.getString(R.string.account_creation_rejected_msg)
        override fun getTitle(context: Context) = context.getString(R.string.account_creation_rejected)

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            // link may be null; writeString and readString carry a null through the parcel
            // unchanged, which matches the nullable constructor parameter.
            parcel.writeString(link)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AccountCreationRejectedFailure> {
                override fun createFromParcel(parcel: Parcel): AccountCreationRejectedFailure {
                    return AccountCreationRejectedFailure(parcel.readString())
                }

                override fun newArray(size: Int): Array<AccountCreationRejectedFailure?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object
}
