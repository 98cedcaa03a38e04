/*
 * Turns a scanned QR code into a device registration. Each decoded result goes to onScanned, which
 * pauses the scanner and checks the code's JSON. It then hands the registration data, with the
 * code's service URL and uid, to the view model. A rejected code shows a failure, and the scanner
 * looks again only through onRetryRequested or the next onResume.
 */
package app.scanqr

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.deeplink.BellaTor
import app.deeplink.QrDevice
import app.deeplink.RegistrationData
import app.extensions.byArgOrThrow
import app.registration.DssRegistrationViewModel
import app.ui2.BaseFragment
import app.ui2.DownloadState
import app.ui2.Failure
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.altatro.mydss.v2.R
import ui.binding.ScanQrFragmentBinding

/**
 * Scans the QR code that another device of the account shows (the account's uid and service URL) and registers this
 * phone as a new device of that account; the account approves it from the other device.
 */
class ScanQrFragment : BaseFragment<ScanQrFragmentBinding>(R.layout.fragment_scan_qr) {

    /**
     * Read from the arguments on first use, so newInstance must have set it.
     */
    private val registrationData: RegistrationData by byArgOrThrow(ARG_REGISTRATION_DATA)

    override val viewModel: DssRegistrationViewModel by viewModel()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ScanQrFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener { clearRequests() }
        binding.scanner.decodeContinuous { onScanned(it.text) }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onResume() {
        super.onResume()
        binding.scanner.resume()
    }

    override fun onPause() {
        binding.scanner.pause()
        super.onPause()
    }

    /** After the failure dialog the scanner looks again. */
    override fun onRetryRequested() {
        binding.scanner.resume()
    }

    private fun onScanned(text: String) {
        // Pausing first stops further results from the same code while this one is handled.
        binding.scanner.pause()
        // Text that is not JSON gives null, and a missing or empty key also becomes null, so
        // {"uid":"u1"} alone fails the check below.
        val qr = runCatching { JSONObject(text).run { QrDevice(optString("uid").ifEmpty { null }, optString("serviceURL").ifEmpty { null }) } }
            .getOrNull()
        if (qr?.uid == null || qr.serviceURL == null) {
            handleState(DownloadState.Error(Failure.AlienQrCodeFailure(text)))
            return
        }
        // Keeps the chosen service's other fields and takes only the URL from the code; when no
        // service was chosen, a blank one is used.
        val dss = (registrationData.dss ?: BellaTor()).copy(serviceUrl = qr.serviceURL)
        // Passes isCallback as false along with the code's uid, so this phone registers as another
        // device of that account.
        viewModel.registerUser(requireActivity(), registrationData.copy(dss = dss), false, qr.uid)
    }

    companion object {
        private const val ARG_REGISTRATION_DATA = "arg_registration_data"
        private const val REQUEST_CAMERA = 1

        fun newInstance(registrationData: RegistrationData) = ScanQrFragment().apply {
            arguments = bundleOf(ARG_REGISTRATION_DATA to registrationData)
        }
    }
}
