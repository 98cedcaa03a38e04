package app.scan

import app.deeplink.RegistrationData
import jaltazo.JaltaZoFragment
import g2.f_2

data class JaltaZoScreen(
    val registrationData: RegistrationData,
) : f_2(
    fragmentCreator = { JaltaZoFragment.newInstance(registrationData) }
) {
    // Replaces the generated data-class toString, dropping the Screen suffix from the name.
    override fun toString() = "JaltaZo(registrationData=$registrationData)"
}
