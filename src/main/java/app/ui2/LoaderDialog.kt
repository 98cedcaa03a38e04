/*
 * Shows a non-cancelable loading dialog whose two text labels can be filled or hidden through
 * showDetails once the dialog exists.
 */
package app.ui2

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.certificates.ViewUtils
import app.certificates.le
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ru.altatro.mydss.v2.R

class LoaderDialog : DialogFragment() {
    /**
     * Does nothing until the dialog is created, since the dialog and both labels are looked up
     * with safe calls; a null details or an empty string hides the matching label.
     */
    fun showDetails(details: ErrorDetails?) {
        try {
            val label = dialog?.findViewById<TextView>(R.id.label_loader_status)
            val labelDetails = dialog?.findViewById<TextView>(R.id.label_loader_details)
            if (label != null) {
                if (details != null && details.title.isNotEmpty()) {
                    label.text = details.title
                    ViewUtils.show(label)
                } else {
                    ViewUtils.hide(label)
                }
            }
            if (labelDetails != null) {
                if (details != null && details.details.isNotEmpty()) {
                    labelDetails.text = details.details
                    ViewUtils.show(labelDetails)
                } else {
                    ViewUtils.hide(labelDetails)
                }
            }
        } catch (e: Exception) {
            le("LoaderDialog", "Caught exception showing details: ", e)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = layoutInflater.inflate(R.layout.dialog_loader, null)
        // Cancelation is turned off on both the built dialog and the fragment, so back presses and
        // outside taps cannot dismiss the loader.
        val dialog = MaterialAlertDialogBuilder(requireContext(), R.style.App_Dialog_OutlinedButton)
                .setView(content)
                .setCancelable(false)
                .create()
        isCancelable = false
        return dialog
    }

    override fun onResume() {
        super.onResume()

        dialog?.window?.let { dialogWindow ->
            val params = dialogWindow.attributes
            // The width is reapplied on each resume, when the window exists, as 220 dp converted
            // to pixels.
            params.width = ViewUtils.dpToPx(220)
            dialogWindow.attributes = params
        }
    }
}
