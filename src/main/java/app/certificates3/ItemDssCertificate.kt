package app.certificates3

import app.ui2.ListItem
import java.util.UUID
import ru.zaltevio.mydss.sdk.v2.DSSCertificate

data class ItemDssCertificate(
    val dssCertificate: DSSCertificate,
    val isCardContainer: Boolean = false,
    override var itemId: String = UUID.randomUUID().toString(),
) : ListItem {
    /** The certificate under the name the list's callers read. */
    val certificate: DSSCertificate
        get() = dssCertificate

    override fun isValid(): Boolean {
        return super.isValid()
    }
}

/** The certificate row's item under the name the list's view model and rows use. */
typealias CertificateItem = ItemDssCertificate
