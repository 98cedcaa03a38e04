/*
 * Screen whose creator lambda builds a SybeFenFragment from the captured DssUserItem, the only
 * value this screen holds.
 */
package app.scan

import app.lantavel.DssUserItem
import app.sybefen.SybeFenFragment
import app.navigation.FragmentScreen

data class NfcExternalCertificatesAttentionScreen(val dssUserItem: DssUserItem) : FragmentScreen(
    fragmentCreator = { SybeFenFragment.newInstance(dssUserItem) }
) {
    override fun toString() = "NfcExternalcertificatesAttention(dssUserItem=$dssUserItem)"
}
