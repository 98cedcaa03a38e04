/*
 * NFC attention screen that prepares reading certificates from an external card, and on
 * confirmation asks the loader view model to fetch them; Koin builds that view model with the
 * current user item as its parameter.
 */
package app.sybefen

import androidx.core.os.bundleOf
import app.lantavel.DssUserItem
import app.support.NfcAttentionFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.altatro.mydss.v2.R
import ui.binding.NfcAttentionBinding

class SybeFenFragment : NfcAttentionFragment() {

    private val loaderViewModel by viewModel<SybeFenLoaderViewModel> {
        parametersOf(dssUserItem)
    }

    override val viewModel: SybeFenLoaderViewModel get() = loaderViewModel

    override fun onConfirm() {
        viewModel.loadExternalCertificates()
    }

    /**
     * Runs after the base setup, so this ready-to-read message is the text left in place.
     */
    override fun setupListeners() {
        super.setupListeners()
        (binding as NfcAttentionBinding).messageText.text =
            getString(R.string.nfc_message_ready_to_external_cert)
    }

    companion object {
        fun newInstance(dssUserItem: DssUserItem): SybeFenFragment =
            SybeFenFragment().apply {
                arguments = bundleOf("arg_dss_user" to dssUserItem)
            }
    }
}
