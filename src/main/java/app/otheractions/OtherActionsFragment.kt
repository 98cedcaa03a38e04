/*
 * Offers a picker-driven action for the user item passed in its arguments: tapping tvSignDoc
 * launches the system content picker, and a successful pick navigates to UploadDocumentAction with
 * that user and the chosen file URI. Toolbar navigation calls clearRequests instead. The binding
 * comes from createBinding, and listeners attach in onViewCreated after the base class setup has
 * run.
 */
package app.otheractions

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.lantavel.DssUserItem
import app.scan.UploadDocumentAction
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R

class OtherActionsFragment : BaseFragment<ui.binding.OtherActionsBinding>(R.layout.fragment_other_actions) {

    companion object {
        private const val ARG_DSS_USER = "arg_dss_user"

        fun newInstance(dssUserItem: DssUserItem): OtherActionsFragment =
            OtherActionsFragment().apply {
                // The item is stored in a Bundle, so DssUserItem must be a type bundleOf accepts,
                // such as Parcelable or Serializable, or bundleOf throws.
                arguments = bundleOf(ARG_DSS_USER to dssUserItem)
            }
    }

    // Read from the fragment arguments; a value of another type is rejected
    private val dssUserItem : DssUserItem? by LazyValueProperty { thisRef: Fragment ->
        val value = thisRef.arguments?.get(ARG_DSS_USER)
        // A missing argument passes through as null; only a present value of another type throws
        // here.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $ARG_DSS_USER has different class type")
        }
        value as DssUserItem?
    }
    /**
     * Registered at construction because the Activity Result API requires registration before the
     * fragment is started; every result the picker returns is routed to onPickResult.
     */
    private var filePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) {
            onPickResult(result = it)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): ui.binding.OtherActionsBinding {
        return ui.binding.OtherActionsBinding.inflate(inflater, container, false)
    }

    private fun buildFilePickIntent(mimeTypes: Array<String> = arrayOf("*/*"), isMultiSelect: Boolean = false): Intent {
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiSelect)
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            type = if(mimeTypes.size == 1) mimeTypes[0] else "*/*"
            if(mimeTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
        }
    }

    private fun openFile(fileUri: Uri) {
        // Throws a NullPointerException when the fragment was created without a user argument.
        stateModel.navigateTo(UploadDocumentAction(dssUserItem!!, fileUri, false))
    }

    private fun pickFile() {
        filePickerLauncher.launch(buildFilePickIntent())
    }

    private fun onPickResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // Cancelled picks and results without a data URI are dropped silently.
            result.data?.data?.let(::openFile)
        }
    }

    private fun bindListeners() {
        with(binding) {
            toolbar.setNavigationOnClickListener(::onBackClicked)
            tvSignDoc.setOnClickListener(::onPickClicked)
        }
    }

    private fun onBackClicked(view: View) {
        clearRequests()
    }

    private fun onPickClicked(view: View) {
        pickFile()
    }
}
