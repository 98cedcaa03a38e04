/*
 * Carries an account name and a device name through a Parcel. The creator must read the two
 * strings back in the same order that writeToParcel writes them.
 */
package app.deeplink

import android.os.Parcel
import android.os.Parcelable

data class Credentials(val accountName: String, val deviceName: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        parcel.writeString(deviceName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Credentials> {
        override fun createFromParcel(parcel: Parcel): Credentials {
            // Reads in write order; a null string read from the parcel throws at the !! check.
            return Credentials(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Credentials?> {
            return arrayOfNulls(size)
        }
    }
}
