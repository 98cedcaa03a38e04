/*
 * Screen for one history record of a user item; the creator passes the DssUserItem and
 * DssHistoryRecord to OperationHistoryDetailsFragment.newInstance, and data class equality
 * compares both.
 */
package app.scan

import app.details.DssHistoryRecord
import app.lantavel.DssUserItem
import app.syvidor.details.OperationHistoryDetailsFragment
import app.navigation.FragmentScreen

data class RecentDetailsOperationScreen(val dssUserItem: DssUserItem, val dssHistoryRecord: DssHistoryRecord) : FragmentScreen(
    fragmentCreator = { OperationHistoryDetailsFragment.newInstance(dssUserItem, dssHistoryRecord) }
) {
    override fun toString() =
        "RecentDetailsOperation(dssUserItem=$dssUserItem, dssHistoryRecord=$dssHistoryRecord)"
}
