/*
 * Holds the keys source choices and signs a certificate request with the chosen one. The list is
 * filled once in init with localGeneric and rutokenNFC, in that order, and the fragment observes
 * it. signRequest hands the user, request and identifier to the SDK. Each callback first checks
 * whether the returned keys source carries a PUK and, if so, navigates to the PUK screen instead
 * of going on. Otherwise errors are posted as DownloadState.Error and success starts a new
 * navigation chain for the user.
 */
package app.keycreate

import androidx.lifecycle.MutableLiveData
import app.certificates.isIgnorableNetworkError
import app.certificates.isRecoverableError
import app.lantavel.DssUserItem
import app.navigation.Router
import app.scan.PukCodeScreen
import app.ui2.BaseViewModel
import app.ui2.DownloadState
import app.ui2.Failure
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.DSSCertificatesManagerNonQual
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.zaltevio.mydss.sdk.v2.KeysSource
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier
import ru.zaltevio.mydss.sdk.v2.KeysSourcePukInitializable
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.zaltevio.mydss.sdk.v2.utils.DSSSignCertificateRequestCallback
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.altatro.mydss.v2.app.SyraVoDestination

class KeysSourceIdentifierViewModel(
    private val dssUserItem: DssUserItem,
    private val request: DSSCertificate,
    private val router: Router
) : BaseViewModel() {

    val keysSourceIdentifiers = MutableLiveData<List<KeysSourceIdentifier>>()

    init {
        val keysSourceIdentifiers = ArrayList<KeysSourceIdentifier>()
        keysSourceIdentifiers.add(KeysSourceIdentifier.localGeneric)
        keysSourceIdentifiers.add(KeysSourceIdentifier.rutokenNFC)
        this.keysSourceIdentifiers.value = keysSourceIdentifiers
    }

    /**
     * Returns true only when it navigated, which needs a KeysSourcePukInitializable source with a
     * non-null puk. A null source, another type or a null puk returns false and leaves the next
     * step to the caller. The message and alert flag are passed unchanged to the PUK screen.
     */
    private fun showPukDialogIfNeeded(
        router: Router,
        dssUser: DSSUser,
        selectedKeysSource: KeysSource?,
        message: String = "",
        shouldShowAlert: Boolean = false
    ): Boolean {
        if (selectedKeysSource !is KeysSourcePukInitializable) {
            return false
        }
        val puk = selectedKeysSource.puk ?: return false
        router.navigateTo(
            PukCodeScreen(
                dssUser,
                puk,
                message,
                shouldShowAlert
            )
        )
        return true
    }

    fun signRequest(selectedKeysSourceIdentifier: KeysSourceIdentifier) {
        DSSCertificatesManagerNonQual.signCertificateRequest(
            dssUserItem.user, request,
            selectedKeysSourceIdentifier,
            object : DSSSignCertificateRequestCallback {
                override fun error(error: DSSError, selectedKeysSource: KeysSource?) {
                    // For this one error type and native code the PUK screen is never offered,
                    // even if the keys source has a PUK, and the error falls through to postState.
                    if (error.type == 37 &&
                        error.nativeErrorCode == -2146893790
                    ) {
                        // this error skips the PUK check and is reported directly
                    } else {
                        // The error's recoverable flag becomes the PUK screen's alert flag, so a
                        // recoverable error is shown there as an alert.
                        val handled = showPukDialogIfNeeded(
                            router,
                            dssUserItem.user,
                            selectedKeysSource,
                            error.message,
                            error.isRecoverableError()
                        )
                        if (handled) {
                            return
                        }
                    }
                    postState(
                        DownloadState.Error(
                            Failure.DssSdkFailure(
                                error.message,
                                error.isRecoverableError()
                            )
                        )
                    )
                }

                override fun error(error: DSSNetworkError, selectedKeysSource: KeysSource?) {
                    // Network errors use the ignorable check instead of the recoverable one for
                    // the alert flag, and the failure posted below carries only the message.
                    val handled = showPukDialogIfNeeded(
                        router,
                        dssUserItem.user,
                        selectedKeysSource,
                        error.message,
                        error.isIgnorableNetworkError()
                    )
                    if (handled) {
                        return
                    }
                    postState(DownloadState.Error(Failure.DssSdkFailure(error.message)))
                }

                override fun success(
                    user: DSSUser,
                    signedRequest: DSSCertificate,
                    selectedKeysSource: KeysSource
                ) {
                    // Busy is cleared before the branch below, so it ends whether the PUK screen
                    // or the new chain follows.
                    setBusy(false)
                    // Even on success, a source with a PUK goes to the PUK screen first, with an
                    // empty message and no alert, and the new chain below is not started.
                    if (showPukDialogIfNeeded(
                            router,
                            dssUserItem.user,
                            selectedKeysSource,
                            "",
                            false
                        )
                    ) {
                        return
                    }
                    router.newChain(
                        SyraVoDestination(),
                        DssUserInfo(DssUserItem(user))
                    )
                }
            }
        )
    }
}
