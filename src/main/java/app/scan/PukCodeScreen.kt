/*
 * Screen that holds a DSSUser, a PUK string, an error message and an alert flag, all forwarded in
 * that order to PukFragment.newInstance when the creator runs.
 */
package app.scan

import app.support.PukFragment
import app.navigation.FragmentScreen
import ru.zaltevio.mydss.sdk.v2.DSSUser

data class PukCodeScreen(
    val dssUser: DSSUser,
    val puk: String,
    val errorMsg: String,
    val shouldShowAlert: Boolean
) : FragmentScreen(
    fragmentCreator = {
        PukFragment.newInstance(
            dssUser,
            puk,
            errorMsg,
            shouldShowAlert
        )
    }
) {
    override fun toString() =
        "PukCode(dssUser=$dssUser, puk=$puk, errorMsg=$errorMsg, shouldShowAlert=$shouldShowAlert)"
}
