/*
 * Holds registration data plus an existing DSSUser; as a data class, two instances are equal only
 * when both values match, and both reach DssExistFragment.newInstance.
 */
package app.scan

import app.deeplink.RegistrationData
import syravo.DssExistFragment
import app.navigation.FragmentScreen
import ru.zaltevio.mydss.sdk.v2.DSSUser

data class DssUserExistScreen (
    val registrationData: RegistrationData,
    val dssAlreadyExistUser: DSSUser
) : FragmentScreen(
    fragmentCreator = { DssExistFragment.newInstance(registrationData, dssAlreadyExistUser) }
) {
    override fun toString() =
        "DssUserExist(registrationData=$registrationData, dssAlreadyExistUser=$dssAlreadyExistUser)"
}
