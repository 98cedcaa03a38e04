package ad

import com.google.gson.annotations.SerializedName

/**
 * The stored list of cloud names per user (JSON through Gson).
 */
class CloudsInfo(
    @SerializedName("clouds")
    val clouds: List<CloudInfo>
)
