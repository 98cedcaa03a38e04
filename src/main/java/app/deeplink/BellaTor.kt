/*
 * Holds one signature service's settings as nullable fields and moves them between Android
 * components as a Parcelable, while list adapters read it through ListItem. In the helper getters
 * a null flag counts as false. The parcel form writes and reads every field in one fixed order.
 */
package app.deeplink

import android.os.Parcel
import android.os.Parcelable
import app.ui2.ListItem

/**
 * A signature service (DSS) of the server list, as its JSON gives it.
 */
data class BellaTor @JvmOverloads constructor(
    val name: String? = null,
    val title: String? = null,
    val description: String? = null,
    val serviceUrl: String? = null,
    val dss: String? = null,
    val logo: String? = null,
    val link: String? = null,
    val site: String? = null,
    val support: String? = null,
    val isSelected: Boolean? = null,
    val storageType: StorageType? = null,
    val deletionDisabled: Boolean? = null,
    // The service's restrictions on the account screen's release and renew buttons, and its "more info" page.
    val moreInfoLink: String? = null,
    val isReleaseRestricted: Boolean? = null,
    val isRenewRestricted: Boolean? = null,
    val certificateRenewalDisabled: Boolean? = null,
    val canReleaseNewUser: Boolean? = null,
    val restricted: Boolean? = null,
    val isEnabled: Boolean? = null
) : Parcelable, ListItem {

    /**
     * A service without a URL shares one list id with every other such service.
     */
    override val itemId: String
        get() = serviceUrl.orEmpty()

    fun logoUrl(): String? = logo

    /**
     * A null flag counts as deletion allowed, the same as false.
     */
    fun isDeletionDisabled() = deletionDisabled == true

    /** Renewing the user is not offered (the renew button's flag under the names the panels read). */
    fun isRenewed() = isRenewRestricted == true

    /**
     * Unlike isRenewed, this keeps the null of an unset flag.
     */
    val isRenewalBlocked: Boolean?
        get() = isRenewRestricted

    /**
     * Writes the fields in constructor order, with nullable booleans going through writeValue so
     * that null survives. createFromParcel reads them back by position, so a field added here must
     * be read at the same place there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(name, title, description, serviceUrl, dss, logo, link, site, support).forEach(parcel::writeString)
        parcel.writeValue(isSelected)
        // The enum goes by its constant name, and a null type is written as a null string and read
        // back as null.
        parcel.writeString(storageType?.name)
        parcel.writeValue(deletionDisabled)
        parcel.writeString(moreInfoLink)
        listOf(isReleaseRestricted, isRenewRestricted, certificateRenewalDisabled, canReleaseNewUser).forEach(parcel::writeValue)
        parcel.writeValue(restricted)
        parcel.writeValue(isEnabled)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BellaTor> {
        /**
         * Reads the values in the same order writeToParcel wrote them; a storage type name that is
         * not a StorageType constant makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): BellaTor = BellaTor(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readString()?.let { StorageType.valueOf(it) },
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        )

        override fun newArray(size: Int): Array<BellaTor?> = arrayOfNulls(size)
    }
}
