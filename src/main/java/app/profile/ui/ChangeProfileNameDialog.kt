/*
 * Shows a non-cancelable dialog for renaming a profile, prefilled with the name given to
 * newInstance. Each edit is checked against the profiles returned by SyraVoManager.listStorage.
 * The confirm button is disabled for blank names and for names used by another stored profile, and
 * a duplicate name also shows an error on the field. On confirm, the entered text goes to the
 * parent fragment if that fragment implements NameListener.
 */
package app.profile.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.certificates.hideKeyboard
import app.certificates.showKeyboard
import app.certificates.textString
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.zaltevio.mydss.sdk.v2.SyraVoManager
import ru.altatro.mydss.v2.R
import ui.binding.CertNameInputBinding

class ChangeProfileNameDialog : DialogFragment() {
    /**
     * Profiles checked for duplicate names in afterTextChanged.
     */
    private val storedUsers = SyraVoManager.listStorage()
    private var listener: NameListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only the parent fragment is checked, so if it doesn't implement NameListener, confirming
        // just dismisses the dialog.
        listener = parentFragment as? NameListener
        val view = layoutInflater.inflate(R.layout.dialog_change_profile_name, null)
        val binding = CertNameInputBinding.bind(view)
        val builder = MaterialAlertDialogBuilder(requireContext(), R.style.App_Dialog_OutlinedButton)

        builder.setView(view)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.done) { di, i ->
            listener?.onNameChanged(binding.etCrtName.textString())
            di.dismiss()
        }
        builder.setNegativeButton(R.string.cancel, null)

        return builder.create().apply { setupDialog(this, binding) }
    }

    private fun setupDialog(dialog: AlertDialog, binding: CertNameInputBinding) {
        val name = arguments?.getString("ARG_NAME") ?: ""
        // The text is set before the watcher is added, so this prefill isn't validated and the
        // confirm button starts enabled.
        binding.etCrtName.setText(name)
        binding.etCrtName.addTextChangedListener(object : TextWatcher {
            // Confirm is allowed only for a non-blank name not used by another stored profile
            override fun afterTextChanged(s: Editable?) {
                val foundedUser = storedUsers
                    .firstOrNull { it.name == binding.etCrtName.textString() && name != it.name }
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = s != null && !s.isBlank() && foundedUser == null
                binding.tilCrtName.error =
                    if (foundedUser != null) getString(R.string.error_device_exist)
                    else null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        dialog.setOnShowListener {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            binding.etCrtName.showKeyboard()
            // Deferred to the view's message queue; it selects the whole initial name, e.g. 0..5
            // for "Alice", so typing replaces it.
            binding.etCrtName.post {
                binding.etCrtName?.setSelection(0, name.length)
            }
        }
        // Hides the keyboard on every dismissal, including the positive button's explicit dismiss.
        dialog.setOnDismissListener { binding.etCrtName.hideKeyboard() }
    }

    interface NameListener {
        fun onNameChanged(name: String)
    }

    companion object {
        /**
         * Stores the name under ARG_NAME, the key setupDialog reads; if the argument is missing,
         * an empty name is used.
         */
        fun newInstance(name: String): ChangeProfileNameDialog {
            val args = bundleOf(
                "ARG_NAME" to name
            )
            return ChangeProfileNameDialog().also { it.arguments = args }
        }
    }
}
