/*
 * Screen for one user item, built by handing the captured DssUserItem to
 * DevicesFragment.newInstance.
 */
package app.scan

import app.lantavel.DssUserItem
import devices.DevicesFragment
import app.navigation.FragmentScreen

data class DevicesScreen(
    val dssUserItem: DssUserItem
) : FragmentScreen(
    fragmentCreator = { DevicesFragment.newInstance(dssUserItem) }
) {
    override fun toString() = "Devices(dssUserItem=$dssUserItem)"
}
