/*
 * Routes the choice of how to add an account. Online registration and binding another device go to
 * the service choice (JaltaZoScreen) with their type. QR registration goes straight to
 * Credentials, and restoring a backup goes to SingletonScreen. Every RegistrationData made here
 * carries openFrom, the screen the flow started from.
 */
package app.choosemethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.deeplink.DssScreen
import app.deeplink.RegistrationData
import app.deeplink.RegistrationType
import app.extensions.byArgOrThrow
import app.scan.JaltaZoScreen
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.Credentials
import ru.altatro.mydss.v2.app.SingletonScreen
import ui.binding.ChooseMethodBinding

/**
 * How to add an account: register online on a chosen service, with the Kinit QR code of a service (the SDK's
 * registration screen scans it), or as another device of an existing account.
 */
class ChooseMethodFragment : BaseFragment<ChooseMethodBinding>(R.layout.fragment_choose_method) {

    /**
     * Set by newInstance and passed on unchanged by each registration path.
     */
    private val openFrom: DssScreen by byArgOrThrow(ARG_OPEN_FROM)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ChooseMethodBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            toolbar.setNavigationOnClickListener { navigateBack() }
            btnRegisterOnline.setOnClickListener { chooseService(RegistrationType.ONLINE) }
            // QR registration skips the service choice.
            btnRegisterQr.setOnClickListener { router.navigateTo(Credentials(RegistrationData(registrationType = RegistrationType.QR, openFrom = openFrom))) }
            btnBindDevice.setOnClickListener { chooseService(RegistrationType.OTHER_DEVICE) }
            // Restoring a backup carries no openFrom.
            btnRestoreBackup.setOnClickListener { router.navigateTo(SingletonScreen) }
        }
    }

    /**
     * Shared by online registration and binding another device; only the type differs.
     */
    private fun chooseService(type: RegistrationType) {
        router.navigateTo(JaltaZoScreen(RegistrationData(registrationType = type, openFrom = openFrom)))
    }

    companion object {
        private const val ARG_OPEN_FROM = "arg_open_from"

        fun newInstance(openFrom: DssScreen) = ChooseMethodFragment().apply {
            arguments = bundleOf(ARG_OPEN_FROM to openFrom)
        }
    }
}
