/*
 * Bundles the optional BellaTor, Credentials and DssScreen values with a required RegistrationType
 * so they can be passed as one Parcelable. Each nullable field is written as an int flag, and when
 * the flag is 1 the value's own parcel data follows it.
 */
package app.deeplink

import android.os.Parcel
import android.os.Parcelable

data class RegistrationData (
    val dss: BellaTor? = null,
    val credentials: Credentials? = null,
    val registrationType: RegistrationType,
    val openFrom: DssScreen? = null
): Parcelable {

    /**
     * For example, dss null, credentials set, type QR and openFrom null writes 0, then 1, then the
     * credentials data, then the string QR, then 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (dss == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dss.writeToParcel(parcel, flags)
        }
        if (credentials == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            credentials.writeToParcel(parcel, flags)
        }
        // There is no flag here because registrationType is non-null.
        registrationType.writeToParcel(parcel, flags)
        if (openFrom == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            openFrom.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegistrationData> {
        /**
         * Reads run left to right in argument order, matching writeToParcel, and a flag of 0 skips
         * the nested read.
         */
        override fun createFromParcel(parcel: Parcel): RegistrationData {
            return RegistrationData(
                if (parcel.readInt() == 0) null else BellaTor.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Credentials.CREATOR.createFromParcel(parcel),
                RegistrationType.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else DssScreen.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<RegistrationData?> {
            return arrayOfNulls(size)
        }
    }
}
