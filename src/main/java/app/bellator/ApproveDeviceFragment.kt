/*
 * Shows a confirmation screen for one user passed in the fragment arguments. Pressing the confirm
 * button hands that user to the view model of the parent fragment. newInstance writes the item
 * under the same key that the dssUserItem delegate reads, so the two keys must stay equal. The
 * button listener is attached in onViewCreated, after the superclass call has run.
 */
package app.bellator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.lantavel.DssUserItem
import ui.binding.ApproveDeviceBinding
import app.ui.text.DssUserInfoFragment
import app.ui.text.DssUserInfoViewModel
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R

class ApproveDeviceFragment :
        BaseFragment<ApproveDeviceBinding>(R.layout.fragment_approve_device) {

    companion object Factory {

        val tag: String = "ApproveDeviceFragment"

        fun newInstance(dssUserItem: DssUserItem): ApproveDeviceFragment {
            val fragment = ApproveDeviceFragment()
            fragment.arguments = bundleOf(
                    "arg_dss_user" to dssUserItem
            )
            return fragment
        }
    }

    // Read from the fragment arguments; a value of another type is rejected
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val key = "arg_dss_user"
        // If the arguments bundle or the key is missing, this is null, and the final cast then
        // rejects it as well.
        val value = thisRef.arguments?.get(key)
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $key has different class type")
        }
        value as DssUserItem
    }
    /**
     * Resolved on the first click and then cached. If the parent is not a DssUserInfoFragment at
     * that moment, the value stays null and later clicks do nothing.
     */
    private val presenter: DssUserInfoViewModel? by lazy {
        (parentFragment as? DssUserInfoFragment)?.viewModel
    }

    private fun bindClicks() {
        binding.btnConfirm.setOnClickListener { onActionClick(it) }
    }

    private fun onActionClick(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter?.onUserStatusChanged(dssUserItem.user)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ApproveDeviceBinding {
        return ApproveDeviceBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClicks()
    }
}
