package app.ui2

import ru.altatro.mydss.v2.R
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.navigation.Router
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.android.ext.android.inject

/**
 * Base of the app's screens: inflates the view binding, shows the view model's state (a failure as a
 * dialog), receives dialog results as [PushEvent]s and the fragment's EventBus events while it is started.
 */
abstract class BaseFragment<VB : ViewBinding>(layoutRes: Int) : Fragment(layoutRes), PushEventListener {

    private var viewBinding: VB? = null

    val binding: VB
        get() = viewBinding!!

    val router: Router by inject()

    /** The router under the name some screens use. */
    val stateModel: Router
        get() = router

    /** The router under a third name. */
    val navigator: Router
        get() = router

    open val viewModel: BaseViewModel?
        get() = null

    open val isProgressBlocking: Boolean = false

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = createBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel?.state?.observe(viewLifecycleOwner, EventObserver(::handleState))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    private val hasSubscribers: Boolean
        get() = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    override fun onStart() {
        super.onStart()
        if (hasSubscribers && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** True when the screen handled the back press itself (it blocks going back); otherwise the router goes back. */
    open fun handleBackPressed(): Boolean = isProgressBlocking

    /** A dialog's result; a failure dialog's OK asks for a retry. */
    override fun onEvent(event: PushEvent) {
        if (event.tag == TAG_FAILURE && event.button == DialogResult.OK) onRetryRequested()
    }

    open fun onRetryRequested() {}

    /** Leaves the screen (its toolbar's back). */
    open fun clearRequests() {
        router.clearStack()
    }

    open fun handleState(state: DownloadState?) {
        if (state is DownloadState.Error) handleFailure(state.failure)
    }

    fun handleFailure(failure: Failure) {
        if (failure is Failure.NetworkConnectionFailure) {
            showNetworkError()
        } else if (failure !is Failure.DssSdkFailure || failure.shouldShowAlertError) {
            showDialog(failure.getMessage(requireContext()), failure.getTitle(requireContext()), tag = TAG_FAILURE)
        }
    }

    /** Runs the action when NFC is on; otherwise says so and opens the NFC settings. */
    fun requireNfc(action: () -> Unit) {
        if (android.nfc.NfcAdapter.getDefaultAdapter(requireContext())?.isEnabled == true) return action()
        showMessage(getString(R.string.dsssdk_message_enable_nfc))
        runCatching { startActivity(android.content.Intent(android.provider.Settings.ACTION_NFC_SETTINGS)) }
    }

    /** The SDK instance is gone: the activity is created again, which starts the SDK anew. */
    fun handleMyDssHolderLost(lost: Any? = true) {
        if (lost != false) activity?.recreate()
    }

    /** Shows the message in a dialog with an OK button. */
    fun showMessage(message: String) = showDialog(message, tag = null)

    fun isDialogAbsent(tag: String?): Boolean = childFragmentManager.findFragmentByTag(tag) == null

    fun showDialog(
        message: String,
        title: String? = null,
        positiveButtonTextRes: Int = android.R.string.ok,
        cancelable: Boolean = true,
        tag: String? = null
    ) {
        if (!isDialogAbsent(tag)) return
        ConfirmDialog.Builder()
            .setPositiveButton(positiveButtonTextRes)
            .setTitle(title)
            .setMessage(message)
            .setTag(tag)
            .setCancelable(cancelable)
            .build().show(childFragmentManager, tag)
    }

    /** Shows the connection failure; a screen that can retry offers it in its own dialog. */
    open fun showNetworkError() {
        showDialog(Failure.NetworkConnectionFailure.getMessage(requireContext()), Failure.NetworkConnectionFailure.getTitle(requireContext()), tag = TAG_FAILURE)
    }

    /** A dialog with OK and cancel buttons whose result comes back as a [PushEvent] tagged with requestCode. */
    fun showDialog(
        message: String,
        title: String? = null,
        okTextRes: Int = android.R.string.ok,
        cancelTextRes: Int = 0,
        requestCode: String? = null,
        cancelable: Boolean = true,
        extras: Parcelable? = null,
        checkboxChecked: Boolean = false
    ) {
        if (!isDialogAbsent(requestCode)) return
        ConfirmDialog.Builder().setPositiveButton(okTextRes).setNegativeButton(cancelTextRes).setTitle(title)
            .setMessage(message).setTag(requestCode).setCancelable(cancelable).build().show(childFragmentManager, requestCode)
    }

    /** Runs the action; the screen shows no progress afterwards. */
    fun runAndHideProgress(action: () -> Unit) = action()

    /** The payload of a dialog whose OK asks for a retry. */
    class RetryAction : Parcelable {
        override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {}
        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<RetryAction> {
            override fun createFromParcel(parcel: android.os.Parcel) = RetryAction()
            override fun newArray(size: Int) = arrayOfNulls<RetryAction>(size)
        }
    }

    /** Leaves the screen, as its toolbar's back. */
    fun navigateUp() = router.clearStack()

    fun navigateBack() {
        if (!handleBackPressed()) router.clearStack()
    }

    companion object {
        const val TAG_FAILURE = "failure_dialog"
    }
}
