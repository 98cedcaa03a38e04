package app.scan

import app.deeplink.RegistrationData
import bellator.BellaTorFragment
import g2.f_2

/**
 * Equality and hashCode depend only on registrationData, the sole constructor property.
 */
data class BellaTorScreen(val registrationData: RegistrationData) :
    f_2(
        fragmentCreator = { BellaTorFragment.newInstance(registrationData) }
    ) {
    override fun toString() = "BellaTor(registrationData=$registrationData)"
}
