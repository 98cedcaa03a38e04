package certificateitems

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A link to the description of a certificate request's template. */
@Parcelize
data class CertificateDescriptionItem(val uri: String) : Parcelable
