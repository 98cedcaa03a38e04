/*
 * Shows a confirmation screen for one DssUserItem and, on confirm, asks the enclosing
 * DssUserInfoFragment's view model to accept that user's account changes. newInstance puts the
 * item into the arguments, and the delegated property reads it back the first time bindContent
 * touches it. The description text depends on the user's two verification flags. If the parent is
 * not a DssUserInfoFragment, the button does nothing.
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
import app.ui.text.DssUserInfoFragment
import app.ui.text.DssUserInfoViewModel
import app.ui.text.setLinkText
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ui.binding.ConfirmCreationFragmentBinding

class ConfirmCreationFragment : BaseFragment<ConfirmCreationFragmentBinding>(R.layout.fragment_confirm_creation) {
    // Reads the value from the fragment arguments, failing if it has another type
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_USER)
        // A missing argument passes this check, so the non-null cast below throws instead.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $ARG_DSS_USER has different class type")
        }
        value as DssUserItem
    }
    /**
     * Evaluated once on first access. If the parent is not a DssUserInfoFragment at that moment,
     * null is cached for the fragment's lifetime.
     */
    private val parentHost: DssUserInfoViewModel? by lazy {
        (parentFragment as? DssUserInfoFragment)?.viewModel
    }


    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ConfirmCreationFragmentBinding {
        return ConfirmCreationFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContent()
    }

    private fun bindContent() {
        binding.confirmButton.setOnClickListener(::onConfirmClicked)
        // Profile verification wins when both flags are set. When neither is set, the description
        // keeps whatever text the layout gives it.
        if (dssUserItem.user.verificationRequired())
            binding.description.setText(R.string.profile_verification_is_required)
        else if (dssUserItem.user.qRVerificationRequired())
            binding.description.setText(R.string.qr_is_required)
        // A null info or link is passed through unchanged to setLinkText.
        setLinkText(dssUserItem.info?.link, binding.link)
    }

    private fun onConfirmClicked(view: View) {
        (parentFragment as? DssUserInfoFragment)?.runAndHideProgress {
            // parentHost resolves from the same parent, so a null view model also skips the call.
            parentHost?.let {
                it.acceptAccountChanges(dssUserItem.user)
            }
        }
    }

    companion object {
        private val TAG = "ConfirmCreationFragment"
        /**
         * Exposes the tag while the TAG field stays private.
         */
        fun getTag(): String = TAG
        private const val ARG_DSS_USER = "arg_dss_user"

        fun newInstance(
            dssUserItem: DssUserItem
        ): ConfirmCreationFragment {
            return ConfirmCreationFragment().apply {
                // bundleOf only accepts values a Bundle can hold, so DssUserItem must be one of
                // those types.
                arguments = bundleOf(
                    ARG_DSS_USER to dssUserItem
                )
            }
        }
    }
}
