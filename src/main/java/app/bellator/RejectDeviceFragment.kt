/*
 * Shows the static reject-device layout. It takes no arguments and binds no listeners; newInstance
 * only constructs it, and getTag exposes the private tag string.
 */
package app.bellator

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ui.binding.FragmentRejectDeviceBinding

class RejectDeviceFragment : BaseFragment<FragmentRejectDeviceBinding>(R.layout.fragment_reject_device) {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentRejectDeviceBinding {
        return FragmentRejectDeviceBinding.inflate(inflater, container, false)
    }

    companion object {
        private val TAG = "RejectDeviceFragment"
        fun getTag(): String = TAG
        fun newInstance(): RejectDeviceFragment {
            return RejectDeviceFragment()
        }
    }
}
