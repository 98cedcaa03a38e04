/*
 * Screen with two flags forwarded to RecoveryPasFragment.newInstance; sendEventCancel defaults to
 * false, so callers passing only onlyInput get false for it.
 */
package app.scan

import app.navigation.FragmentScreen
import app.support.RecoveryPasFragment

data class RecoveryPasswordScreen(
    val onlyInput: Boolean,
    val sendEventCancel: Boolean = false
) : FragmentScreen(
    fragmentCreator = { RecoveryPasFragment.newInstance(onlyInput, sendEventCancel) }
) {
    override fun toString() = "RecoveryPassword(onlyInput=$onlyInput, sendEventCancel=$sendEventCancel)"
}
