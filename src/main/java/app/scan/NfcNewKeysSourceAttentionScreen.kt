/*
 * Screen that holds a user item and a certificate request; its creator passes both to
 * CreateKeysFragment.newInstance, a fragment named differently from the screen.
 */
package app.scan

import app.lantavel.DssUserItem
import app.keycreate.CreateKeysFragment
import app.navigation.FragmentScreen
import ru.zaltevio.mydss.sdk.v2.DSSCertificate

data class NfcNewKeysSourceAttentionScreen (val dssUserItem: DssUserItem, val request: DSSCertificate) : FragmentScreen(
    fragmentCreator = { CreateKeysFragment.newInstance(dssUserItem, request) }
) {
    override fun toString() = "NfcNewKeysSourceAttention(dssUserItem=$dssUserItem, request=$request)"
}
