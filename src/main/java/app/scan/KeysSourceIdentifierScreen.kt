/*
 * Screen that holds a user item, a certificate request and an optional KeysSourceIdentifier, and
 * forwards all three to KeysSourceIdentifierFragment.newInstance.
 */
package app.scan

import app.lantavel.DssUserItem
import app.keycreate.KeysSourceIdentifierFragment
import app.navigation.FragmentScreen
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier

/**
 * keysSourceIdentifier defaults to null, so callers may omit it and the fragment then receives
 * null as its third argument.
 */
data class KeysSourceIdentifierScreen(
    val dssUserItem: DssUserItem,
    val request: DSSCertificate,
    val keysSourceIdentifier: KeysSourceIdentifier? = null
) : FragmentScreen(
    fragmentCreator = {
        KeysSourceIdentifierFragment.newInstance(dssUserItem, request, keysSourceIdentifier)
    }
) {
    override fun toString() =
        "KeysSourceIdentifier(dssUserItem=$dssUserItem, request=$request, keysSourceIdentifier=$keysSourceIdentifier)"
}
