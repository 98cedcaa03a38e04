/*
 * Lists the registration modes and parcels each constant by its name string.
 */
package app.deeplink

import android.os.Parcel
import android.os.Parcelable

enum class RegistrationType(): Parcelable{
    ONLINE,
    QR,
    OTHER_DEVICE, ;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegistrationType> {
        override fun createFromParcel(parcel: Parcel): RegistrationType {
            // A null string throws NullPointerException through the non-null assertion, and a name
            // that matches no constant throws IllegalArgumentException.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RegistrationType?> {
            return arrayOfNulls(size)
        }
    }
}
