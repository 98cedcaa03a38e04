package cert.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class EkuTemplate(
    val key: String,
    val descriptionUri: String?,
    val value: String,
    val dssKeyId: String,
    val caId: Int,
    val dssCertificateId: String?,
    val dssCertificateRequestId: String?
) {
    /**
     * The default of 0 lets Room generate a row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var position: Int = 0
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EkuTemplate) return false

        if (key != other.key) return false
        if (descriptionUri != other.descriptionUri) return false
        if (value != other.value) return false
        if (dssKeyId != other.dssKeyId) return false
        if (caId != other.caId) return false
        if (dssCertificateId != other.dssCertificateId) return false
        if (dssCertificateRequestId != other.dssCertificateRequestId) return false
        return true
    }

    /**
     * Folds the fields in equals order with multiplier 31, and each null optional adds 0.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result =
            31 * result + (descriptionUri?.hashCode() ?: 0)
        result = 31 * result + value.hashCode()
        result = 31 * result + dssKeyId.hashCode()
        result = 31 * result + caId.hashCode()
        result = 31 * result + (dssCertificateId?.hashCode() ?: 0)
        result =
            31 * result + (dssCertificateRequestId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EkuTemplate(key=$key, descriptionUri=$descriptionUri, value=$value, dssKeyId=$dssKeyId, caId=$caId, " +
                "dssCertificateId=$dssCertificateId, dssCertificateRequestId=$dssCertificateRequestId)"
    }


}
