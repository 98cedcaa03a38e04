/*
 * A screen marker with a single constant that travels in a Parcel by its constant name.
 */
package app.deeplink

import android.os.Parcel
import android.os.Parcelable

/**
 * The screen a registration was started from.
 */
enum class DssScreen : Parcelable {
    MAIN_DSS;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DssScreen> {
        /**
         * A null string or an unknown name throws instead of giving a value.
         */
        override fun createFromParcel(parcel: Parcel): DssScreen = valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<DssScreen?> = arrayOfNulls(size)
    }
}
