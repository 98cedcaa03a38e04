/*
 * Context extensions for notification checks, file names and bytes behind URIs, resource lookup,
 * opening settings screens and links, toasts and vibration. The functions are independent and
 * mostly branch on Build.VERSION.SDK_INT to pick the platform API. The two private Intent
 * extensions fill in the intents that the settings openers start. The ContextUtils object forwards
 * several extensions as static methods that take the Context as a parameter.
 */
package app.certificates

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.OpenableColumns
import android.provider.Settings
import android.webkit.URLUtil
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.core.app.NotificationManagerCompat
import app.ui.ThemeAttributes
import drawable.DrawableLoader
import java.io.File
import java.io.IOException
import ru.altatro.mydss.v2.R

/**
 * Gives false when notifications are disabled for the whole app. Otherwise, on O and later, the
 * channel counts as off only if it exists with importance NONE. A channel id that was never
 * created yields true, as does any check below O.
 */
fun Context.isChannelEnabled(
    channelId: String = getString(R.string.default_notification_channel_id)
): Boolean {
    val isChannelNotEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
    if (isChannelNotEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return notificationManager.getNotificationChannel(channelId)?.let {
                it.importance != NotificationManager.IMPORTANCE_NONE
            } ?: true
        }
        return true
    }
    return false
}

fun Context.getDrawable(drawable: Int): Drawable? = DrawableLoader.getDrawable(this, drawable)

/**
 * File URIs use the last path segment. Other schemes query the content resolver and read
 * DISPLAY_NAME from the first row, falling back to the path's last segment when that value is null
 * or no row exists. A null path gives an empty string; a null cursor gives null.
 */
fun Context.getFileName(uri: Uri): String? =
    when (uri.scheme) {
        "file" -> {
            if (uri.path != null) {
                File(uri.path!!).name
            } else {
                logDebug(
                    "getFileName",
                    "uri.scheme = ${uri.scheme} but uri.path is null, uri = $uri, skip file name"
                )
                ""
            }
        }
        else -> {
            val cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column, which
                // makes getString below throw.
                val nameIndex: Int = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                (if (it.moveToFirst()) {
                    // RU: Блок try / catch нужен, так как cursor.getString выбрасывает IllegalStateException, если nameIndex вернул -1.
                    // EN: The try / catch block is needed because cursor.getString throws IllegalStateException if nameIndex returned -1.
                    try {
                        val name: String? = it.getString(nameIndex)
                        name
                    } catch (ex: IllegalStateException) {
                        logWarning(
                            "getFileName",
                            "uri.scheme = ${uri.scheme} but error in cursor.getString by $nameIndex",
                            ex
                        )
                        null
                    } finally {
                        it.close()
                    }
                } else {
                    null
                }) ?: if (uri.path != null) {
                    File(uri.path!!).name
                } else {
                    logDebug(
                        "getFileName",
                        "uri.scheme = ${uri.scheme} but uri.path is null, uri = $uri, skip file name"
                    )
                    ""
                }
            }
        }
    }

/**
 * Zero uses the separate zeroResId string. Any other quantity picks its plural form and is also
 * the format argument, so 3 fills the form chosen for 3 with "3".
 */
fun Context.getPluralString(id: Int, quantity: Int, zeroResId: Int): String =
        if (quantity == 0) resources.getString(zeroResId) else resources.getQuantityString(id, quantity, quantity)

fun Context.getStringByName(resName: String): String? {
    // getIdentifier returns 0 when this package has no string resource of that name, which maps to
    // null.
    val resId = resources.getIdentifier(resName, "string", packageName)
    return if(resId != 0) {
        getString(resId)
    } else {
        null
    }
}

fun Context.getThemeAttrValue(@AttrRes attr: Int): Int = ThemeAttributes.resolveColor(this, attr)

fun Context.openAppNotificationSettings() {
    val settingsIntent = Intent()
    // Only releases newer than O get the app notification settings screen; O and older open the
    // app details screen instead.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
        settingsIntent.setNotificationSettingsIntent(this)
    } else {
        settingsIntent.setAppDetailsIntent(this)
    }
    startActivity(settingsIntent)
}

fun Context.openAppDetailsSettings() {
    Intent().apply {
        setAppDetailsIntent(this@openAppDetailsSettings)
        startActivity(this)
    }
}

/**
 * Returns null when the resolver gives no stream. The buffered stream is closed after reading, and
 * an IOException from opening or reading reaches the caller.
 */
@Throws(IOException::class)
fun Context.readUriBytes(uri: Uri): ByteArray? =
    contentResolver.openInputStream(uri)?.buffered()?.use { it.readBytes() }

fun Context.getThemeAttrResource(@AttrRes attr: Int): Int = ThemeAttributes.resolveAttrData(this, attr)

private fun Intent.setAppDetailsIntent(context: Context) {
    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    data = Uri.parse("package:${context.packageName}")
}

private fun Intent.setNotificationSettingsIntent(context: Context) {
    action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
    putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
}

fun Context.showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun androidx.fragment.app.Fragment.showToast(message: String) = requireContext().showToast(message)

/**
 * Does nothing for a null link. A string that URLUtil accepts as a URL is opened as is; anything
 * else is appended to basePath, a web search prefix by default.
 */
fun Context.openLink(link: String?, basePath: String? = "https://google.com/search?q="){
    link?.let {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, if (URLUtil.isValidUrl(link)) {
                Uri.parse(link)
            } else {
                Uri.parse(basePath + link)
            }))
        } catch (e: Exception) {
            logError("error Url", "tryOpenLink error", e)
            // Any failure of the first start, such as no activity handling it, is logged and
            // retried as a search for the raw link; an exception here is not caught.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://google.com/search?q=" + link)))
        }
    }
}

@Suppress("DEPRECATION")
fun Context.vibrate(milliseconds: Long = 250L) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
        getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }.apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrate(milliseconds)
        }
    }
}

/**
 * The helpers above under the file's name, as the Kotlin screens call them.
 */
object ContextUtils {
    @JvmStatic
    fun showToast(context: Context, message: String) = context.showToast(message)

    @JvmStatic
    fun getPluralString(context: Context, id: Int, quantity: Int, zeroResId: Int) = context.getPluralString(id, quantity, zeroResId)

    @JvmStatic
    fun getFileName(context: Context, uri: Uri) = context.getFileName(uri)

    @JvmStatic
    fun getDrawable(context: Context, drawable: Int) = DrawableLoader.getDrawable(context, drawable)

    @JvmStatic
    fun openLink(context: Context, link: String?) = context.openLink(link)
}
