package app.scan

import app.lantavel.DssUserItem
import app.otheractions.OtherActionsFragment
import g2.f_2

/**
 * fragmentCreator captures dssUserItem; the fragment is constructed only when the lambda runs.
 */
data class OtherActionsScreen(val dssUserItem: DssUserItem) : f_2(
    fragmentCreator = { OtherActionsFragment.newInstance(dssUserItem) }
) {
    override fun toString() = "OtherActions(dssUserItem=$dssUserItem)"
}
