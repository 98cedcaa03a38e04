/*
 * Screen holding a user item, a history record and a document details item; unlike the other
 * screens here, its creator calls SyviDorDocumentFragment.create rather than newInstance.
 */
package app.scan

import app.details.DssDocumentDetailsItem
import app.details.DssHistoryRecord
import app.lantavel.DssUserItem
import app.syvidor.details.SyviDorDocumentFragment
import app.navigation.FragmentScreen

/**
 * All three values go to the fragment in declaration order, and a change to any one gives a screen
 * that is not equal under data class equality.
 */
data class RecentDocumentDetailsScreen(val dssUserItem: DssUserItem, val dssHistoryRecord: DssHistoryRecord, val detailsDocumentItem: DssDocumentDetailsItem) : FragmentScreen(
    fragmentCreator = {
        SyviDorDocumentFragment.create(
            dssUserItem,
            dssHistoryRecord,
            detailsDocumentItem
        )
    }
) {
    override fun toString() =
        "RecentDocumentDetails(dssUserItem=$dssUserItem, dssHistoryRecord=$dssHistoryRecord, detailsDocumentItem=$detailsDocumentItem)"
}
