package app.scan

import app.lantavel.DssUserItem
import app.sybefen.SybeFenFragment
import g2.f_2

data class NfcExternalCertificatesAttentionScreen(val dssUserItem: DssUserItem) : f_2(
    fragmentCreator = { SybeFenFragment.newInstance(dssUserItem) }
) {
    // The label differs from the class name: lowercase c in Externalcertificates and no Screen
    // suffix.
    override fun toString() = "NfcExternalcertificatesAttention(dssUserItem=$dssUserItem)"
}
