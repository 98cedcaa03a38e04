/*
 * Collects an account name and a device name for a registration and passes them on. The fragment
 * reads RegistrationData from its arguments and fills default names on first creation. Every edit
 * goes to CredentialsViewModel, whose canSubmit and nameTaken values enable the forward button and
 * show the name error. On submit it either opens NotificationsScreen or continues through
 * DssRegistrationViewModel, which navigates to DeviceBindingScreen for OTHER_DEVICE and registers
 * the user otherwise. Dialog results arriving through onEvent can resubmit with the flag set or
 * open the app's settings.
 */
package app.credentials

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.hideKeyboardOnClickOutsideEditText
import app.certificates.isChannelEnabled
import app.certificates.openAppDetailsSettings
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder
import app.certificates.ViewUtils
import app.deeplink.Credentials
import app.deeplink.RegistrationData
import app.deeplink.RegistrationType
import app.registration.DssRegistrationViewModel
import app.scan.DeviceBindingScreen
import app.scan.NotificationsScreen
import app.ui.DeviceInfo
import app.ui2.BaseFragment
import app.ui2.DialogResult
import app.ui2.PushEvent
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.altatro.mydss.v2.R
import ui.binding.CredentialsFragmentBinding

class CredentialsFragment : BaseFragment<CredentialsFragmentBinding>(R.layout.fragment_credentials) {

    // Read from the fragment arguments; a value of another type is rejected
    private val registrationData: RegistrationData? by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(BIND_REGISTRATION_DATA)
        // The explicit check makes the exception name the argument key instead of failing later
        // with a bare cast error.
        if (value != null && value !is RegistrationData) {
            throw ClassCastException("Property $BIND_REGISTRATION_DATA has different class type")
        }
        value as RegistrationData?
    }
    /**
     * stateViewModel supplies the SavedStateHandle that backs firstCreation, so the flag survives
     * recreation of the fragment.
     */
    override val viewModel: CredentialsViewModel by stateViewModel()
    private val deviceViewModel: DssRegistrationViewModel by viewModel()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CredentialsFragmentBinding {
        return CredentialsFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    /**
     * Requires the argument to be present; copies the incoming data and replaces only its
     * credentials with the current text of both inputs.
     */
    private fun buildRegistrationData() = registrationData!!.copy(
        credentials = Credentials(
            accountName = ViewUtils.getText(binding!!.accountNameInput),
            deviceName = ViewUtils.getText(binding!!.deviceNameInput)
        )
    )

    private fun handleButtonIsEnabled(buttonIsEnabled: Boolean?) {
        // Before the first validation canSubmit holds null, so the button starts disabled.
        binding!!.forwardButton.isEnabled = buttonIsEnabled ?: false
    }

    private fun handleFirstCreation(isFirstCreation: Boolean?) {
        // setText in fillDefaults fires the TextWatchers added in setupViews, so validation runs
        // at once. Clearing the flag afterwards stops a recreated view from overwriting the user's
        // edits.
        if (isFirstCreation == true) {
            fillDefaults()
            ViewUtils.requestFocus(binding!!.accountNameInput)
            viewModel.firstCreation.value = false
        }
    }

    private fun handleShowError(isShowError: Boolean?) {
        binding!!.accountNameLayout.setError(
            if (isShowError == true) getString(R.string.error_device_exist) else null
        )
    }

    private fun fillDefaults() {
        val v: CredentialsFragmentBinding = binding!!
        val vm: CredentialsViewModel = viewModel
        // The generated name skips names of existing users, so the default does not trigger the
        // name-taken error.
        val accName = vm.generateUniqueName(getString(R.string.default_acc_name))
        v.accountNameInput.setText(accName)
        v.deviceNameInput.setText(DeviceInfo.deviceName())
    }

    private fun navigateToRegistration(registrationData: RegistrationData) {
        router.navigateTo(DeviceBindingScreen(registrationData))
    }

    private fun onSubmitClicked() {
        val context = requireContext()
        // When isChannelEnabled() is false, the built data goes to NotificationsScreen instead of
        // being submitted here.
        if (context.isChannelEnabled()) {
            submitRegistration()
        } else {
            router.navigateTo(NotificationsScreen(buildRegistrationData()))
        }
    }

    /**
     * y is false for a normal submit and true only when resubmitting from onEvent; it is passed
     * unchanged to runWithNetworkCheck or registerUser.
     */
    private fun submitRegistration(y: Boolean = false) {
        val x: RegistrationData = buildRegistrationData()
        if (registrationData!!.registrationType == RegistrationType.OTHER_DEVICE) {
            deviceViewModel.runWithNetworkCheck(requireContext(), y) { navigateToRegistration(x) }
        } else {
            runAndHideProgress {
                // The callback clears the busy state of this fragment's view model once
                // registerUser finishes with it.
                deviceViewModel.registerUser(requireActivity(), x, y) { viewModel.setBusy(false) }
            }
        }
    }

    private fun observeViewModel() {
        // firstCreation is observed first, so defaults are filled before the other observers
        // react.
        LiveDataBinder.observe(this, viewModel.firstCreation, ::handleFirstCreation)
        LiveDataBinder.observeEvent(this, deviceViewModel.state, ::handleState)
        LiveDataBinder.observe(this, viewModel.nameTaken, ::handleShowError)
        LiveDataBinder.observe(this, viewModel.canSubmit, ::handleButtonIsEnabled)
        LiveDataBinder.observeEvent(this, deviceViewModel.loading, ::handleMyDssHolderLost)
    }

    private fun setupViews() {
        val v: CredentialsFragmentBinding = binding!!
        v.toolbar.setNavigationOnClickListener { clearRequests() }
        v.accountNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            // Either field changing revalidates both, because canSubmit depends on the pair.
            override fun afterTextChanged(s: Editable?) {
                saveInput()
            }
        })
        v.deviceNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                saveInput()
            }
        })
        activity?.let {
            it.hideKeyboardOnClickOutsideEditText(v.container)
        }
        v.forwardButton.setOnClickListener { onSubmitClicked() }
    }

    private fun saveInput() {
        val v: CredentialsFragmentBinding = binding!!
        val vm: CredentialsViewModel = viewModel
        vm.validateInput(
            etAccName = ViewUtils.getText(v.accountNameInput),
            etDeviceName = ViewUtils.getText(v.deviceNameInput)
        )
    }

    override fun onEvent(event: PushEvent) {
        super.onEvent(event)
        // A CANCEL on the push dialog resubmits with the flag set; an OK on the permission dialog
        // opens the app details settings.
        if (event.tag == "push_dialog_tag" && event.button == DialogResult.CANCEL) {
            runAndHideProgress { submitRegistration(true) }
        } else if (event.tag == "permission_not_granted" && event.button == DialogResult.OK) {
            val context = requireContext()
            context.openAppDetailsSettings()
        }
    }

    companion object {

        const val BIND_REGISTRATION_DATA = "arg_registration_data"

        fun newInstance(registrationData: RegistrationData?): CredentialsFragment {
            return CredentialsFragment().apply {
                // A null argument is stored as well; the lazy registrationData property reads it
                // back under the same key.
                arguments = bundleOf(
                    BIND_REGISTRATION_DATA to registrationData
                )
            }
        }
    }
}
