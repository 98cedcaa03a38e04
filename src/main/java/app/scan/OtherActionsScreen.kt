/*
 * Screen that keeps one DssUserItem and builds an OtherActionsFragment from it whenever the
 * creator lambda is invoked.
 */
package app.scan

import app.lantavel.DssUserItem
import app.otheractions.OtherActionsFragment
import app.navigation.FragmentScreen

data class OtherActionsScreen(val dssUserItem: DssUserItem) : FragmentScreen(
    fragmentCreator = { OtherActionsFragment.newInstance(dssUserItem) }
) {
    override fun toString() = "OtherActions(dssUserItem=$dssUserItem)"
}
