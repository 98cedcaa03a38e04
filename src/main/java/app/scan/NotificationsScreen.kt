package app.scan

import app.deeplink.RegistrationData
import app.registration.NotificationsFragment
import g2.f_2

/**
 * Equality and hashing rest only on registrationData, as with any data class.
 */
data class NotificationsScreen(val registrationData: RegistrationData) : f_2(
    fragmentCreator = { NotificationsFragment.newInstance(registrationData) }
) {
    override fun toString() = "Notifications(registrationData=$registrationData)"
}
