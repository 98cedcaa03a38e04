/*
 * Turns an incoming deeplink Uri into a Register, Transaction or NoneTarget. The host picks the
 * kind, and each kind needs its own parameters, falling back to NoneTarget when any is missing or
 * invalid. A target kept as the RootActivity's lastPush is later checked against a DSS user by
 * runIfMatches. open then launches the callback link and resets the push state.
 */
package app.deeplink

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.certificates.Logger
import app.navigation.FragmentScreen
import java.net.URLDecoder
import ru.zaltevio.mydss.sdk.v2.DSSQRCodeKinit
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.altatro.mydss.v2.app.SyraVoDestination
import ru.altatro.mydss.v2.app.Credentials
import ru.altatro.mydss.v2.app.ui.root.RootActivity

sealed class DeeplinkTarget {
    companion object DeeplinkParser {
        fun parse(uri: Uri): DeeplinkTarget {
            Logger.info(this, "Deeplink", "Uri: $uri")
            val query = uri.query
            if (query == null) {
                Logger.info(this, "Deeplink", "Query not set")
                return NoneTarget
            }
            // Parameters are parsed from the whole Uri string, not the decoded query, so the raw
            // percent-escapes are still there for choosing a decoding scheme.
            val params = parseParams(uri.toString())
            // Every kind needs callback, so a link without it becomes NoneTarget before the host
            // is looked at.
            val callback = params["callback"] ?: run {
                Log.e("Deeplink", "callback invalid")
                return NoneTarget
            }
            return when (val type = uri.host) {
                "register" -> {
                    Logger.info(this, "Deeplink", "Type is register")
                    val label = params["buttonLabel"]
                    if (label == null) {
                        Log.e("Deeplink", "buttonLabel not found")
                        return NoneTarget
                    }
                    // A missing or unknown keysSource is not an error; it gives a null identifier
                    // that Register keeps as is.
                    val keysSourceIdentifier = when (params["keysSource"]) {
                        "phone" -> KeysSourceIdentifier.localGeneric
                        "external" -> KeysSourceIdentifier.rutokenNFC
                        else -> {
                            Logger.info(this, "Deeplink", "Keys source not set")
                            null
                        }
                    }

                    val qrString = params["qr"] ?: run {
                        Log.e("Deeplink", "qr not found")
                        return NoneTarget
                    }

                    // The QR string is accepted only when the SDK object reports isCorrect;
                    // otherwise the whole link becomes NoneTarget.
                    val qr = DSSQRCodeKinit(qrString)
                    if (qr.isCorrect) {
                        Logger.info(this, "Deeplink", "Dss QR code Kinit is correct")
                        Register(qr, label, keysSourceIdentifier, callback)
                    } else {
                        Log.e("Deeplink", "Dss QR code Kinit incorrect")
                        NoneTarget
                    }
                }
                "transaction" -> {
                    Logger.info(this, "Deeplink", "Type is transaction")
                    val userID = params["userID"] ?: run {
                        Log.e("Deeplink", "userID not found")
                        return NoneTarget
                    }
                    val transactionID = params["transactionID"] ?: run {
                        Log.e("Deeplink", "transactionID not found")
                        return NoneTarget
                    }
                    Logger.info(this, "Deeplink", "Transaction deeplink is correct")
                    Transaction(userID, transactionID, callback)
                }
                else -> {
                    Log.e("Deeplink", "Unknown host: $type")
                    NoneTarget
                }
            }
        }

        private fun parseParams(deeplink: String): Map<String, String> {
            val result = mutableMapOf<String, String>()
            val query = deeplink.substringAfter("?")
            // An encoded colon ("%3A") in the raw query selects URLDecoder, which also turns "+"
            // into a space. Otherwise Uri.decode is used, which leaves "+" unchanged. For example,
            // qr=a%3Ab goes through URLDecoder and becomes "a:b".
            val isDssSdkSimpleParsingActive = query.contains("%3A")
            Logger.info(
                this, "Deeplink",
                if (isDssSdkSimpleParsingActive) "Detected a former URL-encoding scheme"
                else "Detected a new RFC-3986 compatible URL-encoding scheme"
            )

            fun decodeValue(query: String) =
                if (isDssSdkSimpleParsingActive) URLDecoder.decode(
                    query, "UTF-8"
                ) else Uri.decode(query)

            // Only trailing empty pieces are dropped, so "a=1&" gives one pair, while "a=1&&b=2"
            // also adds an empty key. Splitting at the first "=" keeps any later "=" in the value.
            // A piece with no "=" maps to an empty value, and a repeated key keeps its last value.
            query.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                .map { it.split('=', limit = 2) }
                .map {
                    Pair(it.getOrEmpty(0), it.getOrEmpty(1))
                }.map {
                    Pair(decodeValue(it.first), decodeValue(it.second))
                }.forEach {
                    val (key, value) = it
                    result[key] = value
                    Logger.info(this, "Deeplink", "param[$key] = $value")
                }
            return result
        }

        /**
         * Gives the empty string for any index past the end, which is how a piece without "=" gets
         * an empty value.
         */
        private fun List<String>.getOrEmpty(index: Int): String {
            return if (index in 0 .. lastIndex) this[index] else ""
        }

        /**
         * The extension below has the same JVM signature (Activity, DSSUser, function), so this
         * wrapper needs its own JVM name to avoid a clash.
         */
        @JvmName("runIfMatchesFor")
        fun runIfMatches(activity: Activity, dssUser: DSSUser, action: (DeeplinkTarget, context: RootActivity) -> Unit) =
            activity.runIfMatches(dssUser, action)

        fun Activity.runIfMatches(dssUser: DSSUser, action: (DeeplinkTarget, context: RootActivity) -> Unit): Boolean {
            // Throws ClassCastException for any Activity that is not a RootActivity.
            val context = this as RootActivity
            val deeplink = context.lastPush
            // action runs only for a stored target that matches the user, and the result says
            // whether it ran. NoneTarget never matches, so it is never passed on.
            if (deeplink != null && deeplink.matches(dssUser)) {
                action(deeplink, context)
                return true
            }
            return false
        }
    }

    abstract val callback: String
    abstract val actions: Array<FragmentScreen>
    abstract infix fun matches(dssUser: DSSUser): Boolean

    object NoneTarget : DeeplinkTarget() {
        override val callback: String
            get() = ""
        override val actions: Array<FragmentScreen>
            get() = emptyArray<FragmentScreen>()

        override fun matches(dssUser: DSSUser): Boolean {
            return false
        }
    }

    data class Register(
        val dssQRCodeKinit: DSSQRCodeKinit,
        val activationCallbackButtonLabel: String,
        val keysSourceIdentifier: KeysSourceIdentifier?,
        override val callback: String,
        var isQrUsed: Boolean = false
    ) : DeeplinkTarget() {
        override val actions: Array<FragmentScreen>
            get() = arrayOf(
                Credentials(RegistrationData(registrationType = RegistrationType.QR))
            )

        /**
         * Matches only when both the user ID and the service URL equal those carried in the QR
         * code.
         */
        override fun matches(dssUser: DSSUser): Boolean {
            return dssUser.dssUserId == dssQRCodeKinit.uid
                    && dssUser.serviceUrl == dssQRCodeKinit.serviceURL
        }
    }

    data class Transaction(
        val userId: String,
        val transactionID: String,
        override val callback: String
    ) : DeeplinkTarget() {
        /**
         * Only the user ID is compared; transactions have no service URL check.
         */
        override fun matches(dssUser: DSSUser): Boolean {
            return dssUser.dssUserId == userId
        }
        override val actions: Array<FragmentScreen>
            get() = arrayOf(
                SyraVoDestination(),
                DssUserInfo(dssUserId = userId, operationTransactionId = transactionID)
            )
    }

    infix fun open(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(callback)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A missing handler for the callback is only logged. applyPushState(null) is still called
        // afterwards in either case, and the cast there throws if the activity is not a
        // RootActivity.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.error(this, "Deeplink", "Cannot open link for callback: $callback")
        }
        (activity as RootActivity).applyPushState(null)
    }
}
