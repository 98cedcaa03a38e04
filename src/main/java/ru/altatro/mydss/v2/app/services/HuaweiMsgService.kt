/*
 * Receives Huawei Mobile Services pushes and handles them like the Firebase service. It logs the
 * message and its data map, builds a DssPush through fromHuaweiMessage, and passes it with the
 * data-map key names and the notification fields to showPushNotification. Token refreshes go to
 * the HmsMessageService default. A companion function tells whether HMS reports SUCCESS on this
 * device.
 */
package ru.altatro.mydss.v2.app.services

import android.content.Context
import app.config.ConfigProvider
import app.deeplink.DssPush
import app.certificates.Logger
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import notifications.NotificationSender

class HuaweiMsgService : HmsMessageService(), ConfigProvider, NotificationSender {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.debug(this, TAG, "Received message: $remoteMessage")
        remoteMessage.dataOfMap.forEach { (k, v) ->
            Logger.debug(this, TAG, "In message: data[$k] = $v")
        }
        // with(DssPush) supplies the receiver that the member extension fromHuaweiMessage needs.
        val push: DssPush = with(DssPush) { remoteMessage.fromHuaweiMessage() }

        // The returned value must be Unit to fit this block-bodied override. A missing key or a
        // null notification becomes a null argument.
        return showPushNotification(
            context = this,
            dssPush = push,
            titleName = remoteMessage.dataOfMap["title_loc_key"],
            bodyName = remoteMessage.dataOfMap["body_loc_key"],
            titleLocKey = remoteMessage.notification?.titleLocalizationKey,
            bodyLocKey = remoteMessage.notification?.bodyLocalizationKey,
            title = remoteMessage.notification?.title,
            body = remoteMessage.notification?.body,
        )
    }

    /**
     * Only forwards the token, which may be null, to the superclass.
     */
    override fun onNewToken(p0: String?) {
        super.onNewToken(p0)
    }

    companion object {
        private const val TAG = "HuaweiMsgService"

        fun isHuaweiServicesAvailable(context: Context): Boolean {
            return HuaweiApiAvailability.getInstance()
                .isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS
        }
    }
}
