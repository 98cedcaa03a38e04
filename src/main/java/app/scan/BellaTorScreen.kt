/*
 * Wraps registration data in a navigation screen whose creator lambda builds a BellaTorFragment
 * from that data when invoked.
 */
package app.scan

import app.deeplink.RegistrationData
import bellator.BellaTorFragment
import app.navigation.FragmentScreen

data class BellaTorScreen(val registrationData: RegistrationData) :
    FragmentScreen(
        fragmentCreator = { BellaTorFragment.newInstance(registrationData) }
    ) {
    override fun toString() = "BellaTor(registrationData=$registrationData)"
}
