/*
 * Records which warnings have been raised for one certificate or certificate request id, as six
 * independent boolean flags. ApplicationSettings keeps a Gson-serialized list of these. It finds
 * an entry by getId, sets one flag through its setter and writes the whole list back. The is...
 * getters answer its lookup checks. Flags default to false, and a flag key missing from stored
 * JSON also reads back as false.
 */
package ad

import com.google.gson.annotations.SerializedName

class WarningCertificate(
    id: String,
    isWillExpire: Boolean = false,
    isExpire: Boolean = false,
    isHold: Boolean = false,
    isRejected: Boolean = false,
    isNotSigned: Boolean = false,
    isNotInstalled: Boolean = false
) {
    /**
     * The SerializedName keys are the stored JSON keys; changing one makes previously stored flags
     * read back as false.
     */
    @SerializedName("id")
    private val id: String = id
    @SerializedName("isWillExpire")
    private var isWillExpire: Boolean = isWillExpire
    @SerializedName("isExpire")
    private var isExpire: Boolean = isExpire
    @SerializedName("isHold")
    private var isHold: Boolean = isHold
    @SerializedName("isRejected")
    private var isRejected: Boolean = isRejected
    @SerializedName("isNotSigned")
    private var isNotSigned: Boolean = isNotSigned
    @SerializedName("isNotInstalled")
    private var isNotInstalled: Boolean = isNotInstalled

    fun getId(): String = this.id
    fun isExpire(): Boolean = this.isExpire
    fun isHold(): Boolean = this.isHold
    fun isNotInstalled(): Boolean = this.isNotInstalled
    fun isNotSigned(): Boolean = this.isNotSigned
    fun isRejected(): Boolean = this.isRejected
    fun isWillExpire(): Boolean = this.isWillExpire
    fun setExpire(state: Boolean) {
        this.isExpire = state
    }
    fun setHold(state: Boolean) {
        this.isHold = state
    }
    fun setNotInstalled(state: Boolean) {
        this.isNotInstalled = state
    }
    fun setNotSigned(state: Boolean) {
        this.isNotSigned = state
    }
    fun setRejected(state: Boolean) {
        this.isRejected = state
    }
    fun setWillExpire(state: Boolean) {
        this.isWillExpire = state
    }

    /**
     * Compares the id and all six flags, so entries that share an id but differ in any flag are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WarningCertificate) return false

        if (id != other.id) return false
        if (isWillExpire != other.isWillExpire) return false
        if (isExpire != other.isExpire) return false
        if (isHold != other.isHold) return false
        if (isRejected != other.isRejected) return false
        if (isNotSigned != other.isNotSigned) return false
        if (isNotInstalled != other.isNotInstalled) return false

        return true
    }

    /**
     * Each flag adds 1 or 0 after multiplying by 31, in the same order as equals. Any setter call
     * that flips a flag changes the hash, so an entry must not be changed while it is a key in a
     * hash-based collection.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + if (isWillExpire) 1 else 0
        result = 31 * result + if (isExpire) 1 else 0
        result = 31 * result + if (isHold) 1 else 0
        result = 31 * result + if (isRejected) 1 else 0
        result = 31 * result + if (isNotSigned) 1 else 0
        result = 31 * result + if (isNotInstalled) 1 else 0
        return result
    }

    /**
     * Lists the id and every flag by field name, for logging.
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("WarningCertificate(")
        stringBuilder.append("id=$id, ")
        stringBuilder.append("isWillExpire=$isWillExpire, ")
        stringBuilder.append("isExpire=$isExpire, ")
        stringBuilder.append("isHold=$isHold, ")
        stringBuilder.append("isRejected=$isRejected, ")
        stringBuilder.append("isNotSigned=$isNotSigned, ")
        stringBuilder.append("isNotInstalled=$isNotInstalled")
        stringBuilder.append(")")
        return stringBuilder.toString()
    }
}
