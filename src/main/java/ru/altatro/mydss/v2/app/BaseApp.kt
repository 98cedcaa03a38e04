/*
 * Application base that starts Koin, creates the default notification channel, tracks foreground
 * state, starts logcat writing to a cache file, and owns initialization of the MyDss SDK. initDss
 * runs the SDK's asynchronous init, records the outcome in initInProgress, DssErrorStore.error and
 * myDssInstance, and registers a MyDssHolder in Koin on success. ActivityCallbacks gate
 * RootActivity on that state: on creation they run initDss before initialize when the SDK has no
 * context, and on start they reinit and relaunch the activity when the SDK instance is gone.
 */
package ru.altatro.mydss.v2.app

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.certificates.Logger
import app.deeplink.DssErrorStore
import app.deeplink.MyDssHolder
import app.ui.applyAppearance
import di2.AppModules
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.module
import ru.zaltevio.mydss.sdk.v2.Appearance
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSInitCallback
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.ui.root.RootActivity

abstract class BaseApp:MultiDexApplication(), LifecycleObserver {
    /**
     * Set by the process lifecycle observer in onCreate: true once the whole app stops being
     * visible, and false again when it starts.
     */
    var inBackground = false

    /**
     * Assigned only in the SDK success callback; check isDssInitialized before reading it, since
     * reading it earlier throws.
     */
    lateinit var myDssInstance: MyDss

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channelId = getString(ru.altatro.mydss.v2.R.string.default_notification_channel_id)
            val channelName = getString(ru.altatro.mydss.v2.R.string.default_notification_channel_name)
            val channel2 = NotificationChannel(channelId, channelName, importance)
            val notificationManager = this.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel2)
        }
    }

    private fun initDependencies() {
        // Koin must be started here before initDss runs, because the success path adds a module to
        // this context with loadKoinModules.
        startKoin {
            androidContext(this@BaseApp)
            androidLogger(Level.ERROR)
            modules(AppModules.module)
        }
        // Logs the full tree under the data directory entry named alrotia, if it exists; a null
        // listing is only logged at debug level.
        dataDir.list()?.forEach {
            if (it == "alrotia") {
                listDirTree(File(dataDir, it))
            }
        } ?: Logger.debug(this, "BaseApp","dataDir.list() is null")
    }


    /**
     * Recursively logs every entry below dir with D or F for directory or file, indented tab*2+1
     * spaces, so depth 0 gets 1 space and depth 1 gets 3.
     */
    private fun listDirTree(dir:File, tab:Int=0) {
        dir.list()?.forEach {
            val file = File(dir, it)
            Logger.info(this, "BaseApp",  "${" ".repeat(tab*2+1)}${if(file.isDirectory)"D" else "F"} ${file.absolutePath}")
            if (file.isDirectory) {
                listDirTree(file, tab+1)
            }
        }
    }


    var initInProgress: Boolean = false

    /**
     * Starts the SDK's asynchronous initialization; onEndInit is invoked after either success or
     * error, so callers continue in both cases and must inspect DssErrorStore.error or
     * isDssInitialized.
     */
    fun initDss(context: Context, onEndInit:()->Unit){
        initInProgress = true
        DssErrorStore.error = null
        val configType = getString(R.string.config_dss_certificate_type)
        // valueOf throws IllegalArgumentException if the resource string is not exactly the name
        // of a RootCertificateType constant.
        MyDss.init(context, MyDss.RootCertificateType.valueOf(configType), Logger.defaultOptions(), object : DSSInitCallback {
            override fun error(dssError: DSSError) {
                Logger.debug(this,"DSSInitCallback_error",dssError.message)
                DssErrorStore.error = dssError
                initInProgress = false
                onEndInit.invoke()
            }

            override fun onAppearanceReady(appearance: Appearance) {
                context.applyAppearance()
            }

            override fun success(myDss: MyDss) {
                myDssInstance = myDss
                // 1000 * 60 * 1 = 60000, passed to the SDK as its request timeout interval.
                val timeout = 1000 * 60 * 1
                myDssInstance.setRequestsTimeoutInterval(timeout)
                // Makes the ready instance injectable as MyDssHolder; each successful init loads
                // another module with this definition.
                loadKoinModules(module {
                    single<MyDssHolder> { MyDssHolder(myDssInstance) }
                })
                DssErrorStore.error = null
                myDssInstance.clearCache()
                initInProgress = false
                onEndInit.invoke()
            }
        })
    }

    fun isDssInitialized():Boolean {
        return ::myDssInstance.isInitialized
    }

    override fun onCreate() {
        super.onCreate()
        initDependencies()
        createNotificationChannel()
        val lifecycle = ProcessLifecycleOwner.get().lifecycle

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                inBackground = false
            }

            override fun onStop(owner: LifecycleOwner) {
                inBackground = true
            }
        })

        instance = this

        val mydssAppLogFile = File(cacheDir, "mydss_app_logs.txt")
        // Spawns a logcat process writing to the cache file, rotating at 1536 KB and keeping 4
        // rotated files; warnings and above by default, listed tags raised to debug, verbose or
        // info, and chromium silenced.
        val logcatCommand = arrayOf(
            "logcat",
            "-f", mydssAppLogFile.absolutePath,
            "-r", "1536",
            "-n", "4",
            "-v", "threadtime",
            "*:W",
            "MYDSS-SDK2:D", "MYDSS-APP2:D",
            "JCP:V", "ACSP:D",
            "okhttp.OkHttpClient:I", "chromium:S"
        )
        // Any failure to start the process is logged and the app continues without the file log.
        try{
            Runtime.getRuntime().exec(logcatCommand)
        }catch (e:Throwable){
            Logger.error(this, "BaseApp", "Logs will not be collected into a file", e)
        }

        registerActivityLifecycleCallbacks(ActivityCallbacks(application = this))
    }

    /**
     * Holds the application so activity callbacks can read its init state and call initDss; only
     * RootActivity is handled.
     */
    private class ActivityCallbacks(private val application: BaseApp) :
        Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?
        ) {
            when(activity){
                is RootActivity -> {
                    // While init runs or after it failed, RootActivity is initialized right away
                    // below; otherwise a missing SDK instance or context triggers initDss first
                    // and initialize is deferred to its completion, so it runs only once.
                    if (application.initInProgress || DssErrorStore.error != null){
                    }else if (MyDss.getInstance()?.context == null) {
                        application.initDss(activity){
                            activity.initialize(savedInstanceState)
                        }
                        return
                    }
                    activity.initialize(savedInstanceState)
                }
                else -> {}
            }
        }

        override fun onActivityStarted(activity: Activity) {
            when(activity){
                is RootActivity -> {
                    if (application.initInProgress || DssErrorStore.error != null) return
                    if (MyDss.getInstance()==null) {
                        Logger.info(this, "BaseApp",  "MyDss instance is lost!")
                        val currentActivity = activity

                        // All fragments are removed before reinit so none stays attached to the
                        // activity while the SDK instance is gone.
                        val fm = currentActivity.supportFragmentManager
                        val fragments = fm.fragments
                        if(fragments.isNotEmpty()){
                            fm.beginTransaction().also { transaction ->
                                fragments.forEach {
                                    Logger.verbose(transaction,"BaseApp","remove fragment: $it")
                                    transaction.remove(it)
                                }
                            }.commit()
                        }

                        Logger.info(this, "BaseApp", "Reinit mydss..")
                        val applicationContext = currentActivity.applicationContext
                        application.initDss(activity){
                            // Relaunch target: a copy of pendingIntent if set, else a copy of the
                            // activity's own intent with its data URI carried over.
                            val intent = currentActivity.pendingIntent?.let { Intent(it) } ?: Intent(currentActivity.intent).also {
                                it.data = currentActivity.intent.data
                            }
                            currentActivity.finish()
                            // NEW_TASK is required because the start goes through the application
                            // context, not an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            ContextCompat.startActivity(applicationContext, intent, null)
                        }
                    }
                }
                else -> {}
            }
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {

        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    companion object {
        private var instance: BaseApp? = null
        /**
         * Null until onCreate has run.
         */
        fun getInstance(): BaseApp? = instance
    }
}
