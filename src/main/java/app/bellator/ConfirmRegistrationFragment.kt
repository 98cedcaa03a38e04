/*
 * Shows a read-only registration confirmation with the alias and link of a DssUserItem.
 * newInstance stores the item in the fragment arguments, and the delegated property reads it back
 * lazily when the view is bound. It has no buttons or callbacks, so nothing leaves this screen.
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
import app.ui.text.setLinkText
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ui.binding.ConfirmRegistrationFragmentBinding

class ConfirmRegistrationFragment : BaseFragment<ConfirmRegistrationFragmentBinding>(R.layout.fragment_confirm_registration){
    // Reads the value from the fragment arguments, failing if it has another type
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_USER)
        // A missing argument passes this check, so the non-null cast below throws instead.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $ARG_DSS_USER has different class type")
        }
        value as DssUserItem
    }



    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ConfirmRegistrationFragmentBinding {
        return ConfirmRegistrationFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is only filled after the view exists; the argument is first read here.
        bindContent()
    }

    private fun bindContent() {
        // A null alias is shown as empty text rather than left at the layout default.
        binding.alias.text = dssUserItem.user.alias ?: ""
        setLinkText(dssUserItem.info?.link, binding.link)
    }

    companion object {
        private val TAG = "ConfirmRegistrationFragment"
        fun getTag(): String = TAG
        /**
         * The key matches the other fragments' key, but each fragment reads only its own arguments
         * bundle.
         */
        private const val ARG_DSS_USER = "arg_dss_user"

        fun newInstance(
            dssUserItem: DssUserItem
        ): ConfirmRegistrationFragment {
            return ConfirmRegistrationFragment().apply {
                arguments = bundleOf(
                    ARG_DSS_USER to dssUserItem
                )
            }
        }
    }
}
