/*
 * Pairs a DSS user id with a cloud name. ApplicationSettings keeps a Gson-serialized list of
 * these, at most one per user id, and updates the name in place.
 */
package ad

import com.google.gson.annotations.SerializedName

class CloudInfo(
    dssUserId: String,
    dssCloudName: String
) {
    /**
     * Fixed for the life of the object and used by setCloudInfo as the match key.
     */
    @SerializedName("dssUserId")
    private val dssUserId: String = dssUserId
    @SerializedName("dssCloudName")
    private var dssCloudName: String = dssCloudName

    fun getDssUserId(): String = this.dssUserId
    fun setDssCloudName(dssCloudName: String) {
        this.dssCloudName = dssCloudName
    }

    /**
     * Equality covers the name as well, so two entries for one user with different names are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CloudInfo) return false

        if (dssUserId != other.dssUserId) return false
        if (dssCloudName != other.dssCloudName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dssUserId.hashCode()
        result = 31 * result + dssCloudName.hashCode()
        return result
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("CloudInfo(")
        stringBuilder.append("dssUserId=$dssUserId, ")
        stringBuilder.append("dssCloudName=$dssCloudName")
        stringBuilder.append(")")
        return stringBuilder.toString()
    }
}
