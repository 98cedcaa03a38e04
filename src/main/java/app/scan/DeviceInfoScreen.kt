/*
 * Pairs a user item and a device in one screen; the creator passes both, in that order, to
 * DeviceInfoFragment.newInstance whenever it is invoked.
 */
package app.scan

import app.deviceinfo.DeviceInfoFragment
import app.lantavel.DssUserItem
import app.navigation.FragmentScreen
import ru.zaltevio.mydss.sdk.v2.DSSDevice

data class DeviceInfoScreen(
    val dssUserItem: DssUserItem,
    val dssDevice: DSSDevice
) : FragmentScreen(
    fragmentCreator = { DeviceInfoFragment.newInstance(dssUserItem, dssDevice) }
) {
    // Replaces the generated data class string with a label that drops the Screen suffix.
    override fun toString() = "DeviceInfo(dssUserItem=$dssUserItem, dssDevice=$dssDevice)"
}
