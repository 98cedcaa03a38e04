/*
 * Defines a navigation screen whose fragment creator builds a ScanQrFragment from the given
 * registration data.
 */
package app.scan

import app.deeplink.RegistrationData
import app.navigation.NavigationScreen
import app.scanqr.ScanQrFragment

data class ScanQr(
    val registrationData: RegistrationData
) : NavigationScreen(fragmentCreator = {
    ScanQrFragment.newInstance(registrationData)
})
