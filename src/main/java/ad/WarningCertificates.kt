package ad

import com.google.gson.annotations.SerializedName

/**
 * The stored list of certificate warnings the user closed (JSON through Gson).
 */
class WarningCertificates(
    @SerializedName("warningCertificates")
    val warningCertificates: List<WarningCertificate>
)
