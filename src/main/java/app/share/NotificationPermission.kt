package app.share

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import ru.altatro.mydss.v2.app.ui.root.RootActivity

const val REQUEST_POST_NOTIFICATIONS = 1001

/** Asks for the permission to post notifications (a runtime permission from API 33). */
fun requestPostNotifications(activity: Activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_POST_NOTIFICATIONS)
    }
}

/** A refusal of the notification request is stored as the user's choice, so the app does not ask again. */
fun handlePermissionResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_POST_NOTIFICATIONS && grantResults.isNotEmpty() &&
        grantResults[0] != PackageManager.PERMISSION_GRANTED
    ) {
        (activity as? RootActivity)?.allowNotifications()
    }
}
