/*
 * Screen keeping one DssUserItem, which its creator lambda hands to SyviDorFragment.newInstance to
 * build the fragment.
 */
package app.scan

import app.lantavel.DssUserItem
import app.syvidor.details.SyviDorFragment
import app.navigation.FragmentScreen

data class RecentOperationsListScreen(val dssUserItem: DssUserItem) : FragmentScreen(
    fragmentCreator = { SyviDorFragment.newInstance(dssUserItem) }
) {
    override fun toString() = "RecentOperationsList(dssUserItem=$dssUserItem)"
}
