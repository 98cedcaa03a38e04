/*
 * Shows an input dialog filled in with the name given to newInstance. OK trims the text and passes
 * it to the parent fragment only if that fragment implements ChooseNameListener; otherwise nothing
 * happens.
 */
package app.chooseName

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import app.certificates.getTextString
import ru.altatro.mydss.v2.R
import ui.binding.CertNameInputBinding

/**
 * Asks for a new name in place of the given one; a non-blank name goes to the parent fragment's [ChooseNameListener].
 */
class ChooseNameDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent, as the AlertDialog gives the view its container.
        val binding = CertNameInputBinding.bind(layoutInflater.inflate(R.layout.dialog_choose_name, null))
        binding.etCrtName.setText(arguments?.getString(ARG_NAME).orEmpty())
        val dialog = AlertDialog.Builder(requireContext())
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                (parentFragment as? ChooseNameListener)?.onNameChosen(binding.etCrtName.getTextString().trim())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // Attached after setText, so the filled-in name doesn't trigger it. getButton may give
        // null before the dialog is shown, hence the safe call.
        binding.etCrtName.doAfterTextChanged {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !it.isNullOrBlank()
        }
        return dialog
    }

    interface ChooseNameListener {
        fun onNameChosen(name: String)
    }

    companion object {
        private const val ARG_NAME = "ARG_NAME"

        /**
         * The name lives in the arguments, so a recreated dialog shows it again.
         */
        fun newInstance(name: String) = ChooseNameDialog().apply { arguments = bundleOf(ARG_NAME to name) }
    }
}
