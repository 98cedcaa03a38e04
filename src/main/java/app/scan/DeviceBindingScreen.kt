package app.scan

import app.deeplink.RegistrationData
import devices.binding.DeviceBindingFragment
import g2.f_2

/**
 * The lambda captures registrationData; its body runs only when fragmentCreator is called.
 */
data class DeviceBindingScreen(
    val registrationData: RegistrationData
) : f_2(
    fragmentCreator = { DeviceBindingFragment.newInstance(registrationData) }
) {
    override fun toString() = "DeviceBinding(registrationData=$registrationData)"
}
