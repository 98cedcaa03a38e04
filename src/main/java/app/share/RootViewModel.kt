package app.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.lifecycle.ViewModel
import app.certificates.Logger
import app.deeplink.DeeplinkTarget
import app.deeplink.DssErrorStore
import app.navigation.Router
import ru.altatro.mydss.v2.app.DefaultFragmentDestination
import ru.altatro.mydss.v2.app.SyraVoDestination

/**
 * Decides the root activity's screens: the users list by default, the screens of a deep link, or the users list
 * choosing who signs a file opened or shared into the app. It keeps the last deep link target and the intent that
 * brought a file, so that a restart can be fed with them again.
 */
class RootViewModel(private val router: Router) : ViewModel() {

    private var route: DeeplinkTarget? = null

    private var shareIntent: Intent? = null

    /**
     * Shows the users list as the only screen, or the start screen while the SDK's start has failed (RootActivity
     * routes again when that changes); the result tells whether it had.
     */
    fun routeDefault(): Boolean {
        val failed = DssErrorStore.error != null
        router.newRootScreen(if (failed) DefaultFragmentDestination else SyraVoDestination())
        return failed
    }

    /** A link that opens the app (host register or transaction); true when it was recognized and routed. */
    fun handleDeeplink(intent: Intent): Boolean {
        val uri = intent.data
        if (intent.action != Intent.ACTION_VIEW || uri == null || isFileUri(uri)) return false
        val target = DeeplinkTarget.parse(uri)
        if (target == DeeplinkTarget.NoneTarget) return false
        Logger.info(this, TAG, "Deeplink target $target")
        setRoute(target)
        router.newRootChain(*target.actions)
        return true
    }

    /** Finds the file an intent opens (VIEW) or shares (SEND) and hands its URI, or null, to [onReady]. */
    fun prepareShareAsync(intent: Intent, activity: Activity, onReady: (Uri?) -> Unit) {
        val uri = when (intent.action) {
            Intent.ACTION_SEND -> streamOf(intent)
            Intent.ACTION_VIEW -> intent.data?.takeIf { isFileUri(it) }
            else -> null
        }
        shareIntent = if (uri != null) Intent(intent) else null
        Logger.info(this, TAG, "Shared file for ${activity.localClassName}: $uri")
        onReady(uri)
    }

    /** The users list for choosing the signer of the file; with one account the file goes straight to it. */
    fun routeFromUri(uri: Uri) {
        router.newRootScreen(SyraVoDestination(uri))
    }

    fun setRoute(target: DeeplinkTarget?) {
        route = target
    }

    fun getRoute(): DeeplinkTarget? = route

    fun getShareIntent(): Intent? = shareIntent

    private fun isFileUri(uri: Uri) = uri.scheme == "content" || uri.scheme == "file"

    @Suppress("DEPRECATION")
    private fun streamOf(intent: Intent): Uri? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        else intent.getParcelableExtra(Intent.EXTRA_STREAM)

    private companion object {
        const val TAG = "RootViewModel"
    }
}
