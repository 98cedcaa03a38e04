package app.scan

import android.net.Uri
import app.lantavel.DssUserItem
import app.permissions.UploadDocumentFragment
import app.navigation.FragmentScreen

/** Uploads the file to the account's service and signs it; shared: the file came from another app. */
data class UploadDocumentAction(val dssUserItem: DssUserItem, val fileUri: Uri?, val shared: Boolean) : FragmentScreen(
    fragmentCreator = { UploadDocumentFragment.newInstance(dssUserItem, fileUri, shared) }
)
