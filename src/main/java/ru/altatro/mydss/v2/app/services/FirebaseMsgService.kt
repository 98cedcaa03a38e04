/*
 * Receives Firebase Cloud Messaging pushes, logs the message and each data entry, then converts it
 * into a DssPush. It passes that push to showPushNotification together with the data map's
 * title_loc_key and body_loc_key values and the optional notification payload's localization keys
 * and literal text. A companion function reports whether Google Play services return success on
 * this device.
 */
package ru.altatro.mydss.v2.app.services

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.config.ConfigProvider
import app.deeplink.DssPush
import app.certificates.Logger
import notifications.NotificationSender
import com.google.android.gms.common.GoogleApiAvailability

class FirebaseMsgService : FirebaseMessagingService(), ConfigProvider, NotificationSender {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.debug(this, TAG, "Received message: $remoteMessage")
        remoteMessage.data.forEach { (k, v) ->
            Logger.debug(this, TAG, "In message: data[$k] = $v")
        }
        // with(DssPush) makes DssPush the receiver, so its member extension fromFirebaseMessage
        // can be called on the message.
        val push: DssPush = with(DssPush) { remoteMessage.fromFirebaseMessage() }

        // A missing data key or a null notification becomes a null argument, not an exception.
        showPushNotification(
            context = this,
            dssPush = push,
            titleName = remoteMessage.data["title_loc_key"],
            bodyName = remoteMessage.data["body_loc_key"],
            titleLocKey = remoteMessage.notification?.titleLocalizationKey,
            bodyLocKey = remoteMessage.notification?.bodyLocalizationKey,
            title = remoteMessage.notification?.title,
            body = remoteMessage.notification?.body,
        )
    }

    override fun onNewToken(token: String) {
        // Token refreshes are not handled.
    }

    companion object {
        private const val TAG = "FirebaseMsgService"

        /**
         * Any nonzero status code yields false.
         */
        fun isGooglePlayServicesAvailable(context: Context): Boolean {
            // 0 is the "success" availability result
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0
        }
    }
}
