/*
 * Hosts the app's fragment screens and turns incoming intents into navigation. onCreate sets the
 * theme, orientation, static instance and back handling, and initialize routes to the default
 * screen on a fresh start, handles the launch intent and styles the system bars. Intents carrying
 * a DssPush rebuild the whole back stack from the push type. Any other intent goes first to the
 * view model's deep-link handling and then to share preparation. onNewIntent re-creates the SDK
 * before handling when MyDss has no instance, and onResume re-routes when the stored session flag
 * disagrees with the error store.
 */
package ru.altatro.mydss.v2.app.ui.root

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.certificates.logd
import app.certificates.logf
import app.coroutines2.DssListLoader
import app.deeplink.DeeplinkTarget
import app.deeplink.DssErrorStore
import app.deeplink.DssPush
import app.navigator.FragmentNavigator
import app.navigation.FragmentScreen
import ad.ApplicationSettings
import app.share.RootViewModel
import app.share.handlePermissionResult
import app.share.requestPostNotifications
import app.ui.applyAppearance
import app.ui2.BaseActivity
import app.ui2.BaseFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.App
import ru.altatro.mydss.v2.app.CertificateInfo
import ru.altatro.mydss.v2.app.DssUserInfo
import ru.altatro.mydss.v2.app.SyraVoDestination

class RootActivity : BaseActivity(R.layout.activity_root) {

    /**
     * Holds the last result of viewModel.routeDefault(), and onResume compares it with whether
     * DssErrorStore holds an error.
     */
    private var sessionStarted = false

    /**
     * Created on first use and bound to fragmentContainerView, and exposed to the base class
     * through session.
     */
    private val navigator2: FragmentNavigator by lazy {
        FragmentNavigator(
            this,
            R.id.fragmentContainerView
        )
    }

    private val viewModel: RootViewModel by viewModel()

    val notificationSettings: ApplicationSettings by inject()
    private val service: DssListLoader by inject()

    private fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns null when the container is empty or holds a fragment that is not a BaseFragment.
     */
    private fun getCurrentFragment() =
        supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as? BaseFragment<*>

    /**
     * Light status and navigation bars are requested only when the night-mode bit is not set, and
     * any exception is logged and swallowed, so a failure partway leaves earlier changes applied.
     */
    private fun adjustSystemBars() {
        try {
            applyAppearance()

            // Masking keeps only the night bits, so a uiMode whose night bits equal
            // UI_MODE_NIGHT_YES gives isDarkTheme true whatever its other bits are.
            val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            val isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES

            window?.apply {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                        setDecorFitsSystemWindows(true)
                        // The second argument is the mask of flags being changed, so passing 0 as
                        // the value clears both light flags and passing their union sets both.
                        insetsController?.setSystemBarsAppearance(
                            if (isDarkTheme) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    }

                    else -> {
                        // Read-modify-write keeps any other visibility bits already on the decor
                        // view.
                        var flags = decorView.systemUiVisibility
                        if (isDarkTheme) {
                            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                        } else {
                            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                        decorView.systemUiVisibility = flags

                        // The light navigation bar flag is applied only from API 26 and builds on
                        // the flags just written for the status bar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (isDarkTheme) {
                                flags = flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                            } else {
                                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                            }
                            decorView.systemUiVisibility = flags
                        }
                    }
                }
                navigationBarColor = ResourcesCompat.getColor(resources, R.color.color_bg, null)
            }
        } catch (ex: Exception) {
            logd(TAG, "Caught exception while adjusting status and navigation bars")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logf(TAG, "Root activity is created")

        // The theme is set before super.onCreate so that it applies to the layout the base class
        // inflates.
        setTheme(R.style.MainTheme)

        lockPortraitOrientation()

        instance = this

        super.onCreate(savedInstanceState)

        // The callback is always enabled, so every back press goes through navigateBack instead of
        // the default finish.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateBack()
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
        logf(TAG, "Root activity has been destroyed")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(this, requestCode, grantResults)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // A missing SDK instance triggers destroy and re-initialisation, and the intent is handled
        // only in the init callback so push routing runs once the SDK is ready again.
        if (MyDss.getInstance() == null) {
            logf(TAG, "Reinitialization sdk")

            MyDss.destroy()

            (application as App).initDss(this@RootActivity) {
                handleIntent(intent)
            }
        } else {
            handleIntent(intent)
        }
    }

    private fun handleIntent(intent: Intent?) {
        // On API 33 and later the typed getParcelable is used, older versions use a cast, and when
        // no parcel is found the push is rebuilt from the raw extras; a null intent yields no push
        // and no action.
        val push = intent?.extras?.let { extras ->
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    extras.getParcelable("EXTRA_DSS_PUSH", DssPush::class.java)
                }

                else -> {
                    @Suppress("DEPRECATION") extras.getParcelable("EXTRA_DSS_PUSH") as? DssPush
                }
            }
        } ?: intent?.extras?.let { with(DssPush) { it.fromBundle() } }
        // A push needs both type and userId; a type not listed below is logged but causes no
        // navigation.
        if (push != null && push.type != null && push.userId != null) {
            logf(TAG, "Handle push type ${push.type}")
            when (push.type) {
                "operations.new" -> {
                    // Each branch replaces the whole stack, with SyraVoDestination at the root and
                    // the user screen on top.
                    navigator.newRootChain(
                        SyraVoDestination(),
                        DssUserInfo(
                            dssUserId = push.userId,
                            operationTransactionId = push.transactionID
                        )
                    )
                }

                "certificates.state.changed" -> {
                    // For example, a null certificateId and an empty certificateRequestId give a
                    // two-screen stack, while a non-empty value in either one adds CertificateInfo
                    // as a third screen.
                    val stack = mutableListOf<FragmentScreen>().apply {
                        add(SyraVoDestination())
                        add(DssUserInfo(dssUserId = push.userId))
                        when {
                            push.certificateRequestId.isNullOrEmpty() && push.certificateId.isNullOrEmpty() -> {
                                this@RootActivity.logf(TAG, "Switch to dss user info screen")
                            }

                            else -> {
                                this@RootActivity.logf(TAG, "Switch to certificate info screen")
                                add(CertificateInfo(dssPush = push))
                            }
                        }
                    }
                    navigator.newRootChain(*stack.toTypedArray())
                }

                "users.state.changed" -> {
                    navigator.newRootChain(
                        SyraVoDestination(),
                        DssUserInfo(dssUserId = push.userId)
                    )
                }
            }
        } else if (intent != null) {
            // Intents relaunched from the recents list are not handled again
            val intentSkip = ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                    == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
            if (!intentSkip) {
                when {
                    // When handleDeeplink returns false the intent is tried as a share; when it
                    // returns true the intent is replaced with an empty one so that later calls to
                    // getIntent() do not process it again.
                    !viewModel.handleDeeplink(intent) -> {
                        viewModel.prepareShareAsync(intent, this@RootActivity) { uri ->
                            when {
                                // A share with no URI routes to the default screen only when no
                                // fragment is shown, so an existing screen is not replaced.
                                uri != null -> viewModel.routeFromUri(uri)
                                (supportFragmentManager.fragments.isEmpty()) -> {
                                    viewModel.routeDefault()
                                }
                            }
                        }
                    }

                    else -> {
                        setIntent(Intent())
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // For example, with sessionStarted true and no stored error the values differ, so
        // routeDefault runs and its result becomes the new flag; when they match, nothing happens.
        val isError = DssErrorStore.error != null
        if (sessionStarted != isError) {
            sessionStarted = viewModel.routeDefault()
        }
    }

    private fun requestNotificationPermission() {
        when {
            // When the stored choice is unset, the system permission is requested only if it is
            // not already granted.
            notificationSettings.isPermissionPostNotificationsUnset() -> {
                logf(TAG, "Notifications was denied deliberately not set in settings")

                if (!isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)) {
                    logf(TAG, "Notifications permission not set, check permission..")
                    requestPostNotifications(this@RootActivity)
                }
            }

            else -> {
                // The log messages treat a true value as the user having deliberately denied
                // notifications.
                val permissionDenied = notificationSettings.isPermissionPostNotifications()

                logf(
                    TAG,
                    "User set notifications was denied deliberately to $permissionDenied"
                )

                // A grant made in system settings overrides a stored denial by resetting the
                // stored flag to false.
                if (isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS)) {
                    if (permissionDenied) {
                        logf(TAG, "Notifications permission set on system settings")

                        notificationSettings.setPermissionPostNotifications(false)

                        logf(
                            TAG,
                            "Notifications was denied deliberately set to false value"
                        )
                    }
                } else {
                    logf(TAG, "Access to posting notifications is not granted")
                    // The permission is requested again only when the stored flag is false.
                    if (permissionDenied) {
                        logf(
                            TAG,
                            "Access to posting notifications was denied deliberately"
                        )
                    } else {
                        logf(TAG, "Check permission..")
                        requestPostNotifications(this@RootActivity)
                    }
                }
            }
        }
    }

    override val session get() = navigator2

    /**
     * Stores the route in the view model, and lastPush reads it back.
     */
    fun applyPushState(value: DeeplinkTarget?) {
        viewModel.setRoute(value)
    }

    fun allowNotifications() {
        logf(TAG, "Notifications was denied deliberately set to true value")

        // Once this flag is true, requestNotificationPermission no longer requests a missing
        // grant.
        notificationSettings.setPermissionPostNotifications(true)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun lockPortraitOrientation() {
        // Portrait is locked only when the portrait_only resource is true; otherwise the manifest
        // or system decides.
        val portraitOnly = resources.getBoolean(R.bool.portrait_only)
        if (portraitOnly) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun clearCallbacks() {
    }

    fun navigateBack() {
        // The current fragment returns true when it consumed the press; a false result or no
        // current fragment clears the navigator stack.
        if (getCurrentFragment()?.handleBackPressed() != true) {
            navigator.clearStack()
        }
    }

    /**
     * The default route is applied only when there is no saved state, so a restored stack is kept;
     * the launch intent is handled afterwards and may replace that route.
     */
    fun initialize(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            sessionStarted = viewModel.routeDefault()
        }
        service.clearDssList()
        handleIntent(getIntent())
        adjustSystemBars()
        when {
            // The notification permission reconciliation runs only on API 33 and later.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                requestNotificationPermission()
            }
        }
    }

    val pendingIntent: Intent?
        get() = viewModel.getShareIntent()

    val lastPush: DeeplinkTarget?
        get() = viewModel.getRoute()

    companion object {
        private const val TAG: String = "RootActivity"

        // Set in onCreate and cleared in onDestroy, so it refers to the activity only while it is
        // alive.
        private var instance: RootActivity? = null
    }
}
