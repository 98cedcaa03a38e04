package app.scan

import g2.f_2
import app.support.RecoveryPasFragment

/**
 * sendEventCancel defaults to false; both flags are forwarded to newInstance in declaration order.
 */
data class RecoveryPasswordScreen(
    val onlyInput: Boolean,
    val sendEventCancel: Boolean = false
) : f_2(
    fragmentCreator = { RecoveryPasFragment.newInstance(onlyInput, sendEventCancel) }
) {
    override fun toString() = "RecoveryPassword(onlyInput=$onlyInput, sendEventCancel=$sendEventCancel)"
}
