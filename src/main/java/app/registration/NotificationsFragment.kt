/*
 * Shows whether the app's notification channel is enabled and lets the user carry on with
 * registration. While the view exists, a timer checks the channel once a second on its own thread
 * and hands the result to the UI thread. There, the status text is redrawn and the button is
 * rewired, either to continue registration or to open the notification settings. Continuing leads
 * to the device binding screen for another-device registrations, or asks the view model to
 * register the user. The view model is built with the registration data taken from the arguments,
 * and dialog results come back through onEvent.
 */
package app.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ui.binding.NotificationsBinding
import app.certificates.isChannelEnabled
import app.certificates.openAppDetailsSettings
import app.certificates.openAppNotificationSettings
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder
import app.certificates.Logger
import app.certificates.TextViewDrawables
import app.certificates.ViewUtils
import app.deeplink.RegistrationData
import app.deeplink.RegistrationType
import app.scan.DeviceBindingScreen
import app.ui2.BaseFragment
import app.ui2.DialogEvent
import app.ui2.DialogResult
import ru.altatro.mydss.v2.R
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class NotificationsFragment :
    BaseFragment<NotificationsBinding>(R.layout.fragment_notifications) {

    /**
     * Reading this creates the view model on first use, which in turn reads registrationData from
     * the arguments.
     */
    override val viewModel get() = viewModelLazy.value
    /**
     * Holds the polling timer from onViewCreated until onDestroyView; null when no polling runs.
     */
    private var refreshTimer: Timer? = null

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = NotificationsBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startStatusPolling()
        setupToolbar()
        observeHolderState()
    }

    override fun onDestroyView() {
        // Polling is cancelled before the view goes away, so the timer stops reading the channel
        // state once there are no views to update.
        stopStatusPolling()
        super.onDestroyView()
    }

    private fun startStatusPolling() {
        // fixedRateTimer starts at once (zero initial delay) and then repeats every 1000 ms on a
        // background thread, not the main thread.
        refreshTimer = fixedRateTimer(period = 1000) {
            // Skips a tick while the fragment is not added, because requireContext would throw
            // then.
            if (!isAdded) return@fixedRateTimer
            val enabled = requireContext().isChannelEnabled()
            // Views may only be touched on the main thread; if the activity is already gone, this
            // tick's update is dropped.
            activity?.runOnUiThread {
                try {
                    if (enabled) {
                        showEnabledState()
                    } else {
                        showDisabledState()
                    }
                } catch (ex: NullPointerException) {
                    Logger.d(
                        this, tag = TAG, msg = "The timer fired, but the fragment views are destroyed"
                    )
                }
            }
        }
    }

    private fun stopStatusPolling() {
        // cancel stops further ticks and purge removes the cancelled tasks from the timer's queue.
        // Clearing the field lets a later start create a new timer.
        refreshTimer?.cancel()
        refreshTimer?.purge()
        refreshTimer = null
    }

    private fun showEnabledState() {
        with(binding) {
            // The listener and text are set again on every tick, so the button always follows the
            // most recent polled state.
            button.setOnClickListener(retryClickListener)
            button.text = getString(R.string.forward)
            notificationStatusText.text = getString(R.string.notifications_enabled)
            TextViewDrawables.setDrawableStart(notificationStatusText, R.drawable.ic_succes_24dp)
            notificationStatusText.compoundDrawablePadding = ViewUtils.dpToPx(10)
            TextViewDrawables.applyStyle(notificationStatusText, R.style.AndroidSuccess)
        }
    }

    private fun showDisabledState() {
        with(binding) {
            button.setOnClickListener(settingsClickListener)
            button.text = getString(R.string.enable_notifications_in_settings)
            notificationStatusText.text = getString(R.string.notifications_disabled)
            TextViewDrawables.setDrawableStart(notificationStatusText, R.drawable.ic_failure_24dp)
            notificationStatusText.compoundDrawablePadding = ViewUtils.dpToPx(10)
            TextViewDrawables.applyStyle(notificationStatusText, R.style.AndroidFailure)
        }
    }

    private fun observeHolderState() {
        // Passes each holderState value to handleMyDssHolderLost, with this fragment as the owner.
        LiveDataBinder.observe(this, viewModel.holderState, ::handleMyDssHolderLost)
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(::onNavigationClicked)
    }

    /**
     * Navigation button click handler
     *
     * @param view Navigation button
     */
    private fun onNavigationClicked(view: View) {
        clearRequests()
    }

    /**
     * Retry button click handler
     *
     * @param view Button
     */
    private fun onRetryClicked(view: View) {
        // false marks that this call comes from a button press, not from a cancelled push dialog.
        requestPushPermission(false)
    }

    /**
     * Settings button click handler
     *
     * @param view Button
     */
    private fun openNotificationSettings(view: View) {
        requireContext().openAppNotificationSettings()
    }

    /**
     * DialogEvent arrival handler
     *
     * @param event Event
     */
    override fun onEvent(event: DialogEvent) {
        super.onEvent(event)
        // Only two cases act here: Cancel on the push dialog retries with isCallback true, and OK
        // on the permission-not-granted dialog opens the app details settings.
        if (event.tag == PUSH_DIALOG_TAG && event.button == DialogResult.CANCEL) {
            requestPushPermission(true)
        } else if (event.tag == PERMISSION_NOT_GRANTED_TAG && event.button == DialogResult.OK) {
            requireContext().openAppDetailsSettings()
        }
    }

    /**
     * Continues the registration: for another device opens the binding screen, otherwise registers the user
     *
     * @param isCallback `true` when the push dialog was cancelled and `false` otherwise
     */
    private fun requestPushPermission(isCallback: Boolean) {
        if (registrationData.registrationType == RegistrationType.OTHER_DEVICE) {
            // Other-device registrations register nothing here; the network check guards the move
            // to the binding screen.
            viewModel.runWithNetworkCheck(requireContext(), isCallback) {
                navigateToDetails(registrationData)
            }
        } else {
            runAndHideProgress { viewModel.registerUser(requireActivity(), registrationData, isCallback) }
        }
    }

    /**
     * Navigates to [DeviceBindingScreen] screen displaying the [registrationData] data
     *
     * @param registrationData Registration data
     */
    private fun navigateToDetails(registrationData: RegistrationData) {
        stateModel.navigateTo(DeviceBindingScreen(registrationData))
    }

    /**
     * Retry button click listener
     */
    private val retryClickListener = View.OnClickListener(::onRetryClicked)

    /**
     * Settings button click listener
     */
    private val settingsClickListener = View.OnClickListener(::openNotificationSettings)


    /**
     * Registration data
     */
    private val registrationData: RegistrationData by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(REG_DATA)
        // A value of the wrong type fails here with a named message. A missing argument gets past
        // this check and then fails at the cast below, because null cannot be cast to the non-null
        // type.
        if (value != null && value !is RegistrationData) {
            throw ClassCastException("Property $REG_DATA has different class type")
        }
        value as RegistrationData
    }

    /**
     * DSS registration view model
     */
    private val viewModelLazy: Lazy<DssRegistrationViewModel> = run {
        // The lambda defers reading registrationData until the view model is created. Arguments
        // are not yet set while this initializer runs during construction.
        val parameters = { parametersOf(registrationData) }
        viewModel<DssRegistrationViewModel>(parameters = parameters)
    }

    companion object {

        private const val TAG = "NotificationsFragment"

        private const val PUSH_DIALOG_TAG = "push_dialog_tag"

        private const val PERMISSION_NOT_GRANTED_TAG = "permission_not_granted"

        private const val REG_DATA = "arg_registration_data"

        /**
         * Creates an instance of [NotificationsFragment] providing the arguments to it
         *
         * @param registrationData Registration data
         * @return Instance of [NotificationsFragment]
         */
        fun newInstance(registrationData: RegistrationData) = NotificationsFragment().apply {
            // Stored under REG_DATA, the key registrationData reads. bundleOf accepts only types a
            // Bundle can hold.
            arguments = androidx.core.os.bundleOf(
                REG_DATA to registrationData
            )
        }

    }

}
