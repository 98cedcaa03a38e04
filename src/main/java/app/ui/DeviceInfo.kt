/*
 * Small helpers that read wall-clock time in the system zone and the device's manufacturer and
 * model strings.
 */
package app.ui

import android.os.Build
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId

object DeviceInfo {

    private fun LocalDateTime.toEpochSeconds() = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 1000

    fun currentEpochSeconds() = LocalDateTime.now().toEpochSeconds()

    fun daysUntil(localTime: LocalDateTime): Int {
        // Duration.toDays truncates toward zero, so a time 36 hours ahead gives 1 and a past time
        // gives zero or a negative count.
        return Duration.between(LocalDateTime.now(), localTime).toDays().toInt()
    }

    fun deviceName() = "${manufacturer()} ${model()}"

    fun manufacturer() = Build.MANUFACTURER
    fun model(): String = Build.MODEL.trim()
}
