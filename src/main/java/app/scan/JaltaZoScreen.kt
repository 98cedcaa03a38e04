/*
 * Screen holding registration data that its creator lambda forwards unchanged to
 * JaltaZoFragment.newInstance each time it is called.
 */
package app.scan

import app.deeplink.RegistrationData
import jaltazo.JaltaZoFragment
import app.navigation.FragmentScreen

data class JaltaZoScreen(
    val registrationData: RegistrationData,
) : FragmentScreen(
    fragmentCreator = { JaltaZoFragment.newInstance(registrationData) }
) {
    override fun toString() = "JaltaZo(registrationData=$registrationData)"
}
