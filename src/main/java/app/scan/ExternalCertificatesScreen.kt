package app.scan

import app.lantavel.DssUserItem
import app.sybefen.CertificatesFragment
import app.navigation.FragmentScreen
import ru.zaltevio.mydss.sdk.v2.DSSCertificate

/** The certificates read from an NFC token, one of which the person takes into use. */
data class ExternalCertificatesScreen(
    val dssUserItem: DssUserItem,
    val externalCertificates: Array<out DSSCertificate>
) : FragmentScreen(
    fragmentCreator = {
        @Suppress("UNCHECKED_CAST")
        CertificatesFragment.newInstance(dssUserItem, externalCertificates as Array<DSSCertificate>)
    }
) {
    override fun toString() = "ExternalCertificates(dssUserItem=$dssUserItem, externalCertificates=${externalCertificates.size})"
}
