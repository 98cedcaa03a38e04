/*
 * Collects a recovery password in one of two modes and hands it on through a sticky EventBus
 * RecoveryPasswordEvent. In onlyInput mode only one field is shown and any non-empty text enables
 * the button. Otherwise the password and its confirmation must match and be at least six
 * characters long. Every edit in either field runs updateState, which enables or disables the
 * button and sets or clears the mismatch error. Submitting posts the entered text and clears the
 * navigation stack. Going back posts an event with null instead, but only when the cancel flag was
 * passed in.
 */
package app.support

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.getTextString
import app.certificates.requestViewFocus
import app.ui2.BaseFragment
import org.greenrobot.eventbus.EventBus
import dsseventmodel.RecoveryPasswordEvent
import ru.altatro.mydss.v2.R
import ui.binding.RecoveryPasBinding

class RecoveryPasFragment : BaseFragment<RecoveryPasBinding>(R.layout.fragment_recovery_pas) {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): RecoveryPasBinding {
        return RecoveryPasBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        binding.etPas.requestViewFocus()
    }

    /**
     * The null event is posted before the base clearRequests runs. Because it is sticky, a
     * subscriber that registers later still receives it.
     */
    override fun clearRequests() {
        if (flagSendCancelEvent) {
            EventBus.getDefault().postSticky(RecoveryPasswordEvent(null))
        }
        super.clearRequests()
    }

    override val isProgressBlocking: Boolean
        get() {
            if (flagSendCancelEvent) {
                EventBus.getDefault().postSticky(RecoveryPasswordEvent(null))
            }
            return super.isProgressBlocking
        }

    private fun initViews() {
        binding.run {
            toolbar.setNavigationOnClickListener { onBackClicked() }
            // Assigned in both branches so the button label can be set once after the mode choice.
            val buttonTextResId: Int
            // onlyInput hides the confirmation field, and updateState then only requires a
            // non-empty entry.
            if (onlyInput) {
                binding.etPas2.visibility = View.GONE
                binding.tilPas2.visibility = View.GONE
                binding.tvDesc.visibility = View.GONE
                binding.title.text = getString(R.string.enter_recovery_pas_title)
                binding.tilPas.hint = getString(R.string.recovery_pas)
                buttonTextResId = R.string.recovery
            } else {
                buttonTextResId = R.string.create_backup
            }
            binding.btnRecovery.text = getString(buttonTextResId)
            // Both watchers use only afterTextChanged, so updateState sees the text after the edit
            // has been applied.
            etPas.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    updateState()

                }

            })
            etPas2.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    updateState()
                }

            })
            // This ignores onlyInput, so the button starts disabled in both modes. After any edit
            // in onlyInput mode, updateState enables it when the text is non-empty.
            btnRecovery.isEnabled = validateInput()
            btnRecovery.setOnClickListener {
                onSubmitClicked()
            }
        }
    }


    // Each argument must be present in the fragment arguments and be a Boolean
    private val onlyInput: Boolean by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_ONLY_INPUT)
        if (value != null && value !is Boolean) {
            throw ClassCastException("Property $ARG_ONLY_INPUT has different class type")
        }
        value as Boolean
    }
    /**
     * Decides whether leaving through back reports a cancellation by posting a null password.
     */
    private val flagSendCancelEvent: Boolean by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_SEND_CANCEL_EVENT)
        if (value != null && value !is Boolean) {
            throw ClassCastException("Property $ARG_SEND_CANCEL_EVENT has different class type")
        }
        value as Boolean
    }

    /**
     * The first check guarantees the text is not null, so the later length read on it can use !!.
     * For example, "abc123" and "abc123" give true, "abc12" twice gives false because it is too
     * short, and "abc123" against "abc124" gives false.
     */
    private fun validateInput(): Boolean {
        return !binding.etPas.text.isNullOrEmpty()
                && !binding.etPas2.text.isNullOrEmpty()
                && binding.etPas.text.toString() == binding.etPas2.text.toString()
                && binding.etPas.text!!.length >= 6
    }

    private fun updateState() {
        // In onlyInput mode the hidden confirmation field is ignored, so "a" alone enables the
        // button.
        val isValidInput = if (onlyInput) !binding.etPas.text.isNullOrEmpty() else validateInput()
        binding.btnRecovery.isEnabled = isValidInput
        // Shows the mismatch error only when the input is invalid, the confirmation has text, and
        // the first field is long enough. For example, "abcdef" against "abc" shows it, but "abc"
        // against "abc" does not, although the button stays disabled.
        binding.tilPas2.error = when {
            !isValidInput &&
                    !binding.etPas2.text.isNullOrEmpty() &&
                    binding.etPas.text?.length ?: 0 >= 6 -> getString(R.string.recovery_pass_not_match)
            else -> null
        }
    }

    private fun onBackClicked() {
        clearRequests()
    }

    private fun onSubmitClicked() {
        // The password is posted before the stack is cleared. Because the event is sticky, a
        // receiver that subscribes after this screen is gone still gets it.
        EventBus.getDefault().postSticky(RecoveryPasswordEvent(binding.etPas.getTextString()))
        stateModel.clearStack()
    }

    companion object Factory {
        private const val ARG_ONLY_INPUT = "ARG_ONLY_INPUT"
        private const val ARG_SEND_CANCEL_EVENT = "ARG_SEND_CANCEL_EVENT"

        /**
         * sendEventCancel is stored under ARG_SEND_CANCEL_EVENT and read back as
         * flagSendCancelEvent.
         */
        fun newInstance(onlyInput: Boolean, sendEventCancel: Boolean) = RecoveryPasFragment().apply {
            arguments = bundleOf(
                ARG_ONLY_INPUT to onlyInput,
                ARG_SEND_CANCEL_EVENT to sendEventCancel
            )

        }
    }
}
