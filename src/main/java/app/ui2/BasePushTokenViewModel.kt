/*
 * Base view model that finds the MyDss instance and gets a push token. It tries Firebase first and
 * falls back to Huawei HMS only where HMS services are available. fetchPushToken passes the result
 * to a callback as PushNotificationData, or null when no token could be got. requestHmsToken is
 * reached only from the Firebase failure branch. Connectivity is read through the injected
 * NetworkHandler.
 */
package app.ui2

import android.content.Context
import app.certificates.log
import app.certificates.logError
import app.certificates.logWarning
import app.deeplink.MyDssHolder
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.agconnect.AGConnectOptionsBuilder
import ru.zaltevio.mydss.sdk.v2.MyDss
import ru.zaltevio.mydss.sdk.v2.PushNotificationData
import ru.altatro.mydss.v2.app.BaseApp
import ru.altatro.mydss.v2.app.services.HuaweiMsgService

abstract class BasePushTokenViewModel(private val networkHandler: NetworkHandler) : BaseViewModel() {
    companion object

    /**
     * Prefers the holder's instance, and falls back to the application's instance only once the
     * app reports it initialized; otherwise it returns null.
     */
    protected fun getMyDss(myDssHolder: MyDssHolder, context: Context): MyDss? {
        return if (myDssHolder.myDss == null) {
            if ((context.applicationContext as BaseApp).isDssInitialized()) {
                (context.applicationContext as BaseApp).myDssInstance
            } else {
                null
            }
        } else {
            myDssHolder.myDss
        }
    }

    /**
     * On Firebase success the callback runs directly inside the completion listener, while the HMS
     * and no-token paths hand it to launchOnIo instead.
     */
    protected fun fetchPushToken(context: Context, func: (PushNotificationData?) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful && it.result != null) {
                func(PushNotificationData(it.result as String, 2))
                log("BaseViewModelPushToken", "Get firebase token: ${it.result}")
            } else {
                if (HuaweiMsgService.isHuaweiServicesAvailable(context)) {
                    requestHmsToken(context, func)
                } else {
                    logWarning("BaseViewModelPushToken", "not detected HMS, not get token")
                    launchOnIo { func(null) }
                }
            }
        }
    }

    /**
     * Gets the HMS token on a new thread so the synchronous getToken call stays off the caller;
     * any Throwable is logged and yields a null callback result.
     */
    private fun requestHmsToken(context: Context, func: (PushNotificationData?) -> Unit) = Thread {
        try {
            val appId = AGConnectOptionsBuilder().build(context).getString("client/app_id")
            val instance = HmsInstanceId.getInstance(BaseApp.getInstance())
            val token = instance.getToken(appId, "HCM")

            log("BaseViewModelPushToken", "Get HMS token: $token")
            if (token == null) {
                launchOnIo { func(null) }
            } else {
                launchOnIo { func(PushNotificationData(token, 3)) }
            }
        } catch (e: Throwable) {
            logError("BaseViewModelPushToken", "Cannot get HMS token", e)
            launchOnIo { func(null) }
        }
    }.start()

    protected fun isOffline(): Boolean = !networkHandler.isConnected()
}
