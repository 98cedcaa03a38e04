package app.permissions

import android.Manifest
import na.PermissionUtils

/**
 * The check and the request share this array, so they always cover the same permissions.
 */
private val storagePermissions = arrayOf(
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/** Checks storage permission and either launches the upload or requests it. */
fun UploadDocumentFragment.requestStoragePermission() {
    if (PermissionUtils.hasPermissions(requireActivity(), *storagePermissions)) {
        retryUpload()
    } else {
        // 2 is the request code expected by onStoragePermissionResult
        requestPermissions(
            storagePermissions, 2
        )
    }
}

/** On grant, proceeds with the upload; on denial, shows the denied state. */
fun UploadDocumentFragment.onStoragePermissionResult(
    requestCode: Int, grantResults: IntArray
) {
    // Results carrying any other request code are ignored, so every permission result can be
    // routed here.
    if (requestCode != 2) return

    if (PermissionUtils.allGranted(*grantResults)) {
        retryUpload()
    } else {
        showStoragePermissionDenied()
    }
}
