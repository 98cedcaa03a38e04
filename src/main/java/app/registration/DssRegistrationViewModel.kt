package app.registration

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.deeplink.DeeplinkTarget
import app.deeplink.DssUserHolder
import app.deeplink.MyDssHolder
import app.deeplink.RegistrationData
import app.deeplink.RegistrationType
import app.navigation.Router
import app.ui2.BaseViewModel
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.NetworkHandler
import app.ui2.ResourceManager
import ru.altatro.mydss.v2.app.SyraVoDestination
import ru.altatro.mydss.v2.app.ui.root.RootActivity
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback

/**
 * Registers the account the screens gathered (service, account and device names) through the SDK's registration
 * screen (with the Kinit code of a `register` deep link when one waits); the new account is stored on the phone and
 * the person comes back to the users list, where it now stands.
 */
class DssRegistrationViewModel(
    private val context: Context,
    private val networkHandler: NetworkHandler,
    private val myDssHolder: MyDssHolder,
    private val dssUserHolder: DssUserHolder,
    private val router: Router,
    private val resourceManager: ResourceManager
) : BaseViewModel() {

    /** True when the SDK instance is gone. */
    val holderState = MutableLiveData<Boolean>()

    /**
     * Runs the block when the network is there; otherwise shows the connection failure. isCallback is true when the
     * push dialog was cancelled.
     */
    fun runWithNetworkCheck(context: Context, isCallback: Boolean, block: () -> Unit) {
        if (networkHandler.isConnected()) {
            block()
        } else {
            postState(DownloadState.Error(Failure.NetworkConnectionFailure))
        }
    }

    /** uid: the account's, for a registration as another device of it (from its QR code). */
    fun registerUser(
        activity: Activity, registrationData: RegistrationData, isCallback: Boolean, uid: String? = null, onDone: () -> Unit = {}
    ) =
        runWithNetworkCheck(activity, isCallback) {
            if ((myDssHolder.myDss ?: MyDss.getInstance()) == null) {
                holderState.value = true
                onDone()
                return@runWithNetworkCheck
            }
            val credentials = registrationData.credentials
            val withQrCode = registrationData.registrationType == RegistrationType.QR
            // The Kinit code of a `register` deep link, used once
            val link = (activity as? RootActivity)?.lastPush as? DeeplinkTarget.Register
            val kInit = link?.takeIf { withQrCode && !it.isQrUsed }?.also { it.isQrUsed = true }?.dssQRCodeKinit
            SyraVoManager.registerUser(
                activity, null, credentials?.accountName, registrationData.dss?.serviceUrl, credentials?.deviceName,
                null, false, uid, withQrCode, kInit,
                object : DSSUserCallback {
                    override fun success(user: DSSUser) {
                        onDone()
                        router.newRootScreen(SyraVoDestination())
                    }

                    override fun error(error: DSSError) = fail(error.message)

                    override fun error(error: DSSNetworkError) = fail(error.message)

                    private fun fail(message: String?) {
                        onDone()
                        postState(DownloadState.Error(Failure.DssSdkFailure(message)))
                    }
                })
        }
}
