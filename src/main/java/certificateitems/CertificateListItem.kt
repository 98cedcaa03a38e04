package certificateitems

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The keys location row of a certificate whose key has a backup on the server; checked when the
 * password-protected backup exists.
 */
@Parcelize
data class CertificateListItem(
    val description: Int,
    val title: String,
    val checked: Boolean
) : Parcelable {
    fun isChecked() = checked
}
