package app.time

import app.ui.DeviceInfo

/**
 * The clock that expiry dates (epoch seconds, as DSSUser.notAfter and DSSCertificate.notAfter) are compared with.
 */
object TimeProvider {
    fun currentTime(): Long = DeviceInfo.currentEpochSeconds()
}
