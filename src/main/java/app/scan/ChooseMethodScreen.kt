/*
 * Navigation screen that holds the DssScreen it was opened from and passes it to a new
 * ChooseMethodFragment each time the creator runs.
 */
package app.scan

import app.deeplink.DssScreen
import app.choosemethod.ChooseMethodFragment
import app.navigation.FragmentScreen

data class ChooseMethodScreen(
    val openFrom: DssScreen
) : FragmentScreen(
    fragmentCreator = { ChooseMethodFragment.newInstance(openFrom) }
) {
    override fun toString() = "ChooseMethod(openFrom=$openFrom)"
}
