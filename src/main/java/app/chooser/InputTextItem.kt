/*
 * A ListItem for one text field: id, label, a mutable value that the input watcher writes, and a
 * required flag. isValid is true for optional fields and otherwise depends on the value's
 * isNotNullOrBlank. The item parcels its fields in a fixed order, and equals and hashCode include
 * the mutable value.
 */
package app.chooser

import android.os.Parcel
import android.os.Parcelable
import app.certificates.isNotNullOrBlank
import app.ui2.ListItem

/**
 * itemId defaults to id unless given separately.
 */
class InputTextItem constructor(
    val id: String,
    val name: String,
    private var value: String = "",
    private val isRequired: Boolean = true,
    override val itemId: String = id
) : ListItem, Parcelable {

    fun getValue(): String {
        return value
    }

    fun setValue(value: String) {
        this.value = value
    }

    fun isRequired(): Boolean {
        return isRequired
    }

    override fun isValid(): Boolean {
        return !isRequired || value.isNotNullOrBlank()
    }

    /**
     * Includes value, so the hash changes after setValue. An item used as a hash key and then
     * edited will no longer be found.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (if (isRequired) 1 else 0)
        result = 31 * result + itemId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing javaClass treats subclasses as unequal.
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val pair = other as InputTextItem
        return id == pair.id && name == pair.name && value == pair.value && isRequired == pair.isRequired && itemId == pair.itemId

    }

    override fun toString(): String {
        return "InputTextItem(id=$id, name=$name, value=$value, isRequired=$isRequired, itemId=$itemId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(value)
        // Stores the flag as 1 or 0, and createFromParcel reads any nonzero value as true.
        dest.writeInt(if (isRequired) 1 else 0)
        dest.writeString(itemId)
    }

    companion object CREATOR : Parcelable.Creator<InputTextItem> {

        override fun createFromParcel(source: Parcel): InputTextItem {
            // Reads in the written order: id, name, value, isRequired, itemId.
            return InputTextItem(source.readString()!!, source.readString()!!, source.readString()!!, source.readInt() != 0, source.readString()!!)
        }

        override fun newArray(size: Int): Array<InputTextItem?> {
            return arrayOfNulls(size)
        }
    }

}
