package app.scan

import app.lantavel.DssUserItem
import app.syvidor.details.SyviDorFragment
import g2.f_2

data class RecentOperationsListScreen(val dssUserItem: DssUserItem) : f_2(
    fragmentCreator = { SyviDorFragment.newInstance(dssUserItem) }
) {
    // Overrides the data-class toString only to drop the Screen suffix.
    override fun toString() = "RecentOperationsList(dssUserItem=$dssUserItem)"
}
