/*
 * Turns an incoming push into a system notification. showPushNotification picks a resource name
 * for title and body, preferring the explicit name over the localization key. It looks that name
 * up and falls back to the raw payload text when the lookup gives null, then hands off to
 * postNotification. postNotification drops pushes without a type and always posts a sticky
 * EventBus event so open screens refresh. It builds a notification only when the app is in the
 * background, and that notification reopens RootActivity with the push attached.
 */
package notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import app.certificates.getStringByName
import app.certificates.log
import app.deeplink.DssPush
import dsseventmodel.UpdateScreenByPushEvent
import org.greenrobot.eventbus.EventBus
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.BaseApp
import ru.altatro.mydss.v2.app.ui.root.RootActivity

interface NotificationSender {
    fun showPushNotification(
        context: Context,
        dssPush: DssPush,
        titleName: String?,
        bodyName: String?,
        titleLocKey: String?,
        bodyLocKey: String?,
        title: String?,
        body: String?,
    ) {
        log("NotificatorPushMsg", "In message: notification.titleLocalizationKey = " + titleLocKey)
        log("NotificatorPushMsg", "In message: notification.bodyLocalizationKey = " + bodyLocKey)
        log("NotificatorPushMsg", "In message: notification.title = $title")
        log("NotificatorPushMsg", "In message: notification.body = $body")

        // Example: with titleName null and titleLocKey "k", the lookup uses "k". With both null,
        // the lookup key is empty.
        val titleString: String =
            if (titleName == null) {
                if (titleLocKey == null) {
                    ""
                } else {
                    titleLocKey
                }
            } else {
                titleName
            }

        val bodyString: String =
            if (bodyName == null) {
                if (bodyLocKey == null) {
                    ""
                } else {
                    bodyLocKey
                }
            } else {
                bodyName
            }

        // A null lookup result falls back to the payload title, which may itself be null.
        var notificationTitle = context.getStringByName(titleString)
        if (notificationTitle == null) {
            notificationTitle = title
        }

        var notificationBody = context.getStringByName(bodyString)
        if (notificationBody == null) {
            notificationBody = body
        }

        postNotification(context, notificationTitle, notificationBody, dssPush)
    }

    /**
     * Private in the interface, so implementers cannot override it, and only showPushNotification
     * reaches it.
     */
    private fun postNotification(
        context: Context,
        title: String?,
        body: String?,
        dssPush: DssPush,
    ) {
        // Если нет данных, о чем идет пуш, то не показываем уведомление
        if (dssPush.type == null) return

        // Отсылаем событие в случае фактического получения нового сообщения
        val eventBus = EventBus.getDefault()
        // Sticky, so a screen that subscribes after this call still receives the latest push
        // event.
        eventBus?.postSticky(UpdateScreenByPushEvent(dssPush))

        // Уведомление показываем, только когда приложение в фоне: открытый экран обновится по событию
        val mActivity = BaseApp.getInstance()
        // A null app instance counts as background, so the notification is still shown.
        if (mActivity != null && !mActivity.inBackground) {
            log("NotificatorPushMsg", "App is running, notification will not be shown")
            return
        }

        val intent = Intent(context, RootActivity::class.java)
        // If RootActivity is already in the task, the activities above it are finished and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("EXTRA_DSS_PUSH", dssPush)
        // FLAG_ONE_SHOT lets the pending intent be sent only once, and FLAG_IMMUTABLE stops other
        // apps from filling in its intent.
        val pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val channelId = context.getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setAutoCancel(true) // Tap to close
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        // With a body, title and text are shown separately. Without one, the title moves into the
        // content text and no content title is set.
        if (body != null) {
            notificationBuilder.setContentTitle(title)
            notificationBuilder.setContentText(body)
        } else {
            notificationBuilder.setContentText(title)
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A single fixed id means each push replaces the previous notification instead of
        // stacking. The old one is cancelled before the new one is posted.
        val notificationId = 3
        notificationManager.cancel(notificationId)
        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
