package app.ui2

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.FileProvider
import androidx.viewbinding.ViewBinding
import ru.altatro.mydss.v2.R

/**
 * A screen that downloads a document through its [BaseDocumentViewModel]. When a download ends, the file is saved
 * where the person chooses ([BaseDocumentViewModel.signed]) or shared to another app through the app's FileProvider,
 * under the document's name with the view model's signature suffix.
 */
abstract class BaseDownloadDocumentFragment<VB : ViewBinding>(layoutRes: Int) : BaseFragment<VB>(layoutRes) {

    abstract override val viewModel: BaseDocumentViewModel

    /** The screen was opened for a file shared into the app: back returns to the app that shared it. */
    private var hasFile = false

    private val saveLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        val target = result.data?.data
        val file = viewModel.downloadedFile
        if (result.resultCode == Activity.RESULT_OK && target != null && file != null) {
            requireContext().contentResolver.openOutputStream(target)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        }
    }

    fun setHasFile(hasFile: Boolean) {
        this.hasFile = hasFile
    }

    override fun handleBackPressed(): Boolean {
        if (!hasFile) return super.handleBackPressed()
        requireActivity().finish()
        return true
    }

    fun handleDownloadDocumentState(state: DownloadState?) {
        if (state != DownloadState.Success || viewModel.downloadedFile == null) return
        val name = viewModel.documentName.orEmpty() + viewModel.signatureSuffix
        if (viewModel.signed == true) {
            saveLauncher.launch(Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*").putExtra(Intent.EXTRA_TITLE, name))
        } else {
            val copy = viewModel.copyToCache(name) ?: return
            val uri = FileProvider.getUriForFile(requireContext(), getString(R.string.file_provider), copy)
            val send = Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(send, name))
        }
    }

    /** The download's progress in percent, in the screen's title while it lasts. */
    fun handleDownloadPercentage(percent: Int?) {
        activity?.title = percent?.let { "$it %" }
    }
}
