package app.scan

import app.lantavel.DssUserItem
import app.keycreate.KeysSourceIdentifierFragment
import g2.f_2
import ru.zaltevio.mydss.sdk.v2.DSSCertificate
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier

/**
 * keysSourceIdentifier defaults to null, so callers may omit it; the null is forwarded to
 * newInstance unchanged.
 */
data class KeysSourceIdentifierScreen(
    val dssUserItem: DssUserItem,
    val request: DSSCertificate,
    val keysSourceIdentifier: KeysSourceIdentifier? = null
) : f_2(
    fragmentCreator = {
        KeysSourceIdentifierFragment.newInstance(dssUserItem, request, keysSourceIdentifier)
    }
) {
    override fun toString() =
        "KeysSourceIdentifier(dssUserItem=$dssUserItem, request=$request, keysSourceIdentifier=$keysSourceIdentifier)"
}
