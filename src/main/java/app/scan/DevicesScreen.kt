package app.scan

import app.lantavel.DssUserItem
import devices.DevicesFragment
import g2.f_2

data class DevicesScreen(
    val dssUserItem: DssUserItem
) : f_2(
    fragmentCreator = { DevicesFragment.newInstance(dssUserItem) }
) {
    // The label reads Devices, not DevicesScreen as the generated data-class toString would.
    override fun toString() = "Devices(dssUserItem=$dssUserItem)"
}
