package app.time

import app.ui.DeviceInfo

/** The clock that the account and certificate checks compare with: now, in epoch seconds (as `notAfter`). */
object TimeProvider {
    fun currentTime(): Long = DeviceInfo.currentEpochSeconds()
}
