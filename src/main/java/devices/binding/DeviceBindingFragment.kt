/*
 * Shows an instruction screen with one button that opens the QR scanner. The button passes on the
 * registration data that this fragment received in its arguments, and the toolbar's back arrow
 * leaves the screen.
 */
package devices.binding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.deeplink.RegistrationData
import app.extensions.byArgOrThrow
import app.scan.ScanQr
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ui.binding.DeviceBindingFragmentBinding

/**
 * Binding this phone to an account of another device: tells the person to scan the QR code that device shows.
 */
class DeviceBindingFragment : BaseFragment<DeviceBindingFragmentBinding>(R.layout.fragment_device_binding) {

    /**
     * Read from the arguments that newInstance puts under ARG_REGISTRATION_DATA.
     */
    private val registrationData: RegistrationData by byArgOrThrow(ARG_REGISTRATION_DATA)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DeviceBindingFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener { navigateBack() }
        // The scanner screen receives the registration data unchanged.
        binding.btnScanQr.setOnClickListener { router.navigateTo(ScanQr(registrationData)) }
    }

    companion object {
        private const val ARG_REGISTRATION_DATA = "arg_registration_data"

        /**
         * RegistrationData must be a type a Bundle can hold, or bundleOf rejects it.
         */
        fun newInstance(registrationData: RegistrationData) = DeviceBindingFragment().apply {
            arguments = bundleOf(ARG_REGISTRATION_DATA to registrationData)
        }
    }
}
