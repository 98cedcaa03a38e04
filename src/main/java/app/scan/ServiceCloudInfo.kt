package app.scan

import app.deeplink.BellaTor
import app.navigation.NavigationScreen
import cloudinfo.CloudServiceInfoFragment

/**
 * Navigation screen whose fragment creator builds a ServiceCloudFragment from bellaTor.
 */
data class ServiceCloudInfo(
    val bellaTor: BellaTor
) : NavigationScreen(fragmentCreator = {
    CloudServiceInfoFragment.newInstance(bellaTor)
})
