/*
 * Screen key for device binding: equality comes from the registration data, and the creator lambda
 * hands that same data to DeviceBindingFragment.newInstance.
 */
package app.scan

import app.deeplink.RegistrationData
import devices.binding.DeviceBindingFragment
import app.navigation.FragmentScreen

data class DeviceBindingScreen(
    val registrationData: RegistrationData
) : FragmentScreen(
    fragmentCreator = { DeviceBindingFragment.newInstance(registrationData) }
) {
    override fun toString() = "DeviceBinding(registrationData=$registrationData)"
}
