package app.ui2

import android.net.Uri
import android.os.Bundle
import androidx.viewbinding.ViewBinding

/**
 * A screen that may be opened with a file to sign; the file's URI stays in its arguments.
 */
abstract class BaseFileFragment<VB : ViewBinding>(layoutRes: Int) : BaseFragment<VB>(layoutRes) {

    fun getFileUri(): Uri? = arguments?.getParcelable(ARG_FILE_URI)

    fun setFileUri(uri: Uri?) {
        (arguments ?: Bundle().also { arguments = it }).putParcelable(ARG_FILE_URI, uri)
    }

    private companion object {
        const val ARG_FILE_URI = "arg_file_uri"
    }
}
