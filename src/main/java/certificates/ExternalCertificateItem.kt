/*
 * One certificate row: display strings prepared by the caller plus the certificate itself, with
 * itemId defaulting to a fresh random UUID.
 */
package certificates

import app.ui2.ListItem
import java.util.UUID
import ru.zaltevio.mydss.sdk.v2.DSSCertificate

data class ExternalCertificateItem(
    override val itemId: String = UUID.randomUUID().toString(),
    val cn: String?,
    val organization: String?,
    val expires: String,
    val isExpired: Boolean,
    val dssCertificate: DSSCertificate,
) : ListItem
