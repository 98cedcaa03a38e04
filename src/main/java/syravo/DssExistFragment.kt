/*
 * Offers a choice when a DSS user already exists for incoming registration data: continue
 * registration with that data, or open the existing user. Both values arrive in the arguments
 * bundle built by newInstance and are read lazily through LazyValueProperty under their own keys.
 * bindViews fills the title and logo from the registration's dss and wires the two choices to
 * navigateTo on stateModel. The registration goes to Credentials and the existing user to
 * DssUserScreen, and back calls clearRequests.
 */
package syravo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.loadFromSignatureImage
import app.deeplink.RegistrationData
import app.scan.DssUserScreen
import app.ui2.BaseFragment
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.Credentials
import ui.binding.FragmentDssExistBinding

class DssExistFragment : BaseFragment<FragmentDssExistBinding>(R.layout.fragment_dss_exist) {
    companion object {
        private const val ARG_REGISTRATION_DATA = "arg_registration_data"
        private const val ARG_DSSUSER_ALREADY_EXIST = "arg_dssuser_already_exist"
        fun newInstance(registrationData: RegistrationData, dssAlreadyExistUser: DSSUser) = DssExistFragment().apply {
            // Both values go into one Bundle under separate keys, and each key must match the one
            // its delegated property reads below.
            arguments = bundleOf(ARG_REGISTRATION_DATA to registrationData, ARG_DSSUSER_ALREADY_EXIST to dssAlreadyExistUser)
        }
    }

    // Read from the fragment arguments; a value of another type is rejected
    private val registrationData: RegistrationData by LazyValueProperty { thisRef: Fragment ->
        val args = thisRef.arguments
        var value: Any? = null
        if (args != null) {
            val stored = args.get(ARG_REGISTRATION_DATA)
            if (stored != null) {
                value = stored
            }
        }
        if (value != null && value !is RegistrationData) {
            throw ClassCastException("Property $ARG_REGISTRATION_DATA has different class type")
        }
        // With no stored value this cast throws, so the registration argument is required even
        // though its dss field may be null.
        value as RegistrationData
    }

    // Read from the fragment arguments; a value of another type is rejected
    private val dssExistUser: DSSUser by LazyValueProperty { thisRef: Fragment ->
        val args = thisRef.arguments
        var value: Any? = null
        if (args != null) {
            val stored = args.get(ARG_DSSUSER_ALREADY_EXIST)
            if (stored != null) {
                value = stored
            }
        }
        if (value != null && value !is DSSUser) {
            throw ClassCastException("Property $ARG_DSSUSER_ALREADY_EXIST has different class type")
        }
        // This property is read only when tvGetNewCert is tapped, so a missing user argument fails
        // at that click rather than when the view is created.
        value as DSSUser
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        with(binding) {
            toolbar.setNavigationOnClickListener(::onBackClicked)
            // Name and logo are set only when registrationData carries a dss. Otherwise these
            // views keep what the layout gives them. Both come from the dss.
            registrationData.dss?.let {
                dssName.text = it.title
                ivLogo.loadFromSignatureImage(it.logo)
            }
            tvGetNewCertToOther.setOnClickListener(::onRegistrationDataClicked)
            tvGetNewCert.setOnClickListener(::onDssUserClicked)
        }
    }

    private fun onBackClicked(view: View) {
        clearRequests()
    }

    private fun onRegistrationDataClicked(view: View) {
        stateModel.navigateTo(Credentials(registrationData))
    }

    private fun onDssUserClicked(view: View) {
        stateModel.navigateTo(DssUserScreen(dssExistUser))
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentDssExistBinding.inflate(inflater, container, false)
}
