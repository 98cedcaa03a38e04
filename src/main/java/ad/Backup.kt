/*
 * Holds one user's backup record: an account email, a date as a Long and a warning flag.
 * ApplicationSettings stores it per user and reads and writes it through Gson.
 */
package ad

import com.google.gson.annotations.SerializedName

class Backup(
    accountEmail: String,
    date: Long,
    isWarning: Boolean
) {
    @SerializedName("accountEmail")
    private var accountEmail: String = accountEmail
    @SerializedName("date")
    private var date: Long = date
    /**
     * Stored under the JSON key "warning", not "isWarning"; renaming any SerializedName key makes
     * records already stored read back without that field.
     */
    @SerializedName("warning")
    private var warning: Boolean = isWarning

    fun getAccountEmail(): String = this.accountEmail
    fun getDate(): Long = this.date
    fun isWarning(): Boolean = this.warning
    fun setWarning(warning: Boolean) {
        this.warning = warning
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Backup) return false

        if (accountEmail != other.accountEmail) return false
        if (date != other.date) return false
        if (warning != other.warning) return false

        return true
    }

    /**
     * Built from the same three fields as equals; because warning is mutable, setWarning changes
     * the hash.
     */
    override fun hashCode(): Int {
        var result = accountEmail.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + if (warning) 1 else 0
        return result
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("Backup(")
        stringBuilder.append("accountEmail=$accountEmail, ")
        stringBuilder.append("date=$date, ")
        stringBuilder.append("isWarning=$warning")
        stringBuilder.append(")")
        return stringBuilder.toString()
    }
}
