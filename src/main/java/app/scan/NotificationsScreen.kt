/*
 * Wraps registration data in a screen whose creator lambda forwards it to
 * NotificationsFragment.newInstance; equality and hashing depend only on that data.
 */
package app.scan

import app.deeplink.RegistrationData
import app.registration.NotificationsFragment
import app.navigation.FragmentScreen

data class NotificationsScreen(val registrationData: RegistrationData) : FragmentScreen(
    fragmentCreator = { NotificationsFragment.newInstance(registrationData) }
) {
    override fun toString() = "Notifications(registrationData=$registrationData)"
}
