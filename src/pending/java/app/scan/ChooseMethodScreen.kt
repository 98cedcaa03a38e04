package app.scan

import app.deeplink.DssScreen
import app.choosemethod.ChooseMethodFragment
import g2.f_2

/**
 * As a data class, two screens with equal openFrom compare equal and hash alike.
 */
data class ChooseMethodScreen(
    val openFrom: DssScreen
) : f_2(
    fragmentCreator = { ChooseMethodFragment.newInstance(openFrom) }
) {
    override fun toString() = "ChooseMethod(openFrom=$openFrom)"
}
