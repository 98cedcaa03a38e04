/*
 * Claims a list item for the certificate row only when it is a CertificateItem whose certificate
 * type is Crt.
 */
package app.certificates3

import app.ui2.ListItem
import ru.zaltevio.mydss.sdk.v2.DSSCertificate

internal object CertificateItemMatcher {
    fun matches(item: ListItem, items: List<ListItem>, position: Int): Boolean {
        return item is CertificateItem && item.certificate.type == DSSCertificate.Type.Crt
    }
}
