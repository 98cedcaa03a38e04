/*
 * Shows a PUK code passed in through the fragment arguments, lets the user copy it to the
 * clipboard, and then either stops on an error dialog or moves on to a new root navigation chain.
 * newInstance packs the user, PUK, error text and alert flag into a Bundle, and the delegated
 * properties read them back by the same keys. The toolbar back arrow and the continue button both
 * check the same condition: a non-empty errorMsg with shouldShowAlert true opens a dialog that
 * cannot be cancelled. Otherwise, or after OK is pressed in that dialog, stateModel replaces the
 * chain with SyraVoDestination and the user wrapped in DssUserInfo.
 */
package app.support

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.showToast
import app.lantavel.DssUserItem
import app.ui2.BaseFragment
import app.ui2.DialogResult
import app.ui2.PushEvent
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.altatro.mydss.v2.app.SyraVoDestination
import ui.binding.PukBinding

class PukFragment : BaseFragment<PukBinding>(R.layout.fragment_puk) {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): PukBinding {
        return PukBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * The back path ends here. For example, errorMsg "" with shouldShowAlert true skips the dialog
     * and navigates at once, and errorMsg "Failed" with shouldShowAlert false also navigates.
     */
    override fun clearRequests() {
        if (errorMsg.isNotEmpty() && shouldShowAlert) {
            showErrorDialog(errorMsg)
        } else {
            stateModel.newRootChain(SyraVoDestination(), DssUserInfo(DssUserItem(dssUser)))
        }
    }

    /**
     * Only the OK result of the dialog tagged ERROR_AND_EXIT_DIALOG continues the navigation, so
     * other tags and buttons are ignored.
     */
    override fun onEvent(event: PushEvent) {
        if (event.tag == ERROR_AND_EXIT_DIALOG && event.button === DialogResult.OK) {
            stateModel.newRootChain(SyraVoDestination(), DssUserInfo(DssUserItem(dssUser)))
        }
    }

    override val isProgressBlocking: Boolean
        get() {
            if (errorMsg.isNotEmpty() && shouldShowAlert) {
                showErrorDialog(errorMsg)
            } else {
                stateModel.newRootChain(SyraVoDestination(), DssUserInfo(DssUserItem(dssUser)))
            }
            return true
        }

    private fun initViews() {
        // The toolbar arrow goes through clearRequests and btnBack goes through onContinueClicked,
        // and both apply the same errorMsg and shouldShowAlert check.
        binding.run {
            toolbar.setNavigationOnClickListener { onBackClicked() }
            tvPuk.text = puk
            tvCopy.setOnClickListener { onCopyClicked() }
            btnBack.setOnClickListener { onContinueClicked() }
        }
    }

    // Each argument must be present in the fragment arguments and have the expected type
    private val puk: String by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(PUK_ARG)
        // A missing argument passes this check and then fails at the non-null cast below, not with
        // this ClassCastException.
        if (value != null && value !is String) {
            throw ClassCastException("Property $PUK_ARG has different class type")
        }
        value as String
    }

    private val errorMsg: String by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ERROR_MSG_ARG)
        if (value != null && value !is String) {
            throw ClassCastException("Property $ERROR_MSG_ARG has different class type")
        }
        value as String
    }

    private val shouldShowAlert: Boolean by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(SHOULD_SHOW_ALERT_ARG)
        if (value != null && value !is Boolean) {
            throw ClassCastException("Property $SHOULD_SHOW_ALERT_ARG has different class type")
        }
        value as Boolean
    }

    /**
     * The user is passed on unchanged into DssUserItem when navigating, so it must be in the
     * arguments before either the back or the continue path runs.
     */
    private val dssUser: DSSUser by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(DSS_USER_ARG)
        if (value != null && value !is DSSUser) {
            throw ClassCastException("Property $DSS_USER_ARG has different class type")
        }
        value as DSSUser
    }

    private fun onBackClicked() {
        clearRequests()
    }

    private fun onCopyClicked() {
        // The copy happens first and the toast second. The toast is skipped when the fragment has
        // no activity.
        copyToClipboard(puk, requireContext())
        getString(R.string.puk_code_label_copied)?.let { message ->
            activity?.showToast(message)
        }
    }

    private fun onContinueClicked() {
        if (errorMsg.isNotEmpty() && shouldShowAlert) {
            showErrorDialog(errorMsg)
        } else {
            stateModel.newRootChain(SyraVoDestination(), DssUserInfo(DssUserItem(dssUser)))
        }
    }

    private fun showErrorDialog(errorMsg: String) {
        showDialog(
            message = errorMsg,
            title = getString(R.string.error),
            positiveButtonTextRes = R.string.ok,
            cancelable = false,
            tag = ERROR_AND_EXIT_DIALOG,
        )
    }

    /**
     * The clip is stored as plain text with the label "puk" and replaces whatever is on the
     * primary clipboard.
     */
    private fun copyToClipboard(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip: ClipData = ClipData.newPlainText("puk", text)
        clipboard.setPrimaryClip(clip)
    }

    companion object Factory {
        private const val PUK_ARG = "arg_puk"

        private const val ERROR_MSG_ARG = "arg_error_msg"

        private const val SHOULD_SHOW_ALERT_ARG = "arg_should_show_alert"

        private const val DSS_USER_ARG = "arg_dss_user"

        /**
         * Shared by showErrorDialog and onEvent, so the dialog result can be matched back to this
         * screen.
         */
        private const val ERROR_AND_EXIT_DIALOG = "error_and_exit_dialog"

        /**
         * The keys here must match the ones the delegated properties read. Passing an empty
         * errorMsg turns off the dialog whatever shouldShowAlert is.
         */
        fun newInstance(dssUser: DSSUser, puk: String, errorMsg: String, shouldShowAlert: Boolean): PukFragment {
            return PukFragment().apply {
                arguments = bundleOf(
                    DSS_USER_ARG to dssUser,
                    PUK_ARG to puk,
                    ERROR_MSG_ARG to errorMsg,
                    SHOULD_SHOW_ALERT_ARG to shouldShowAlert
                )
            }
        }
    }
}
