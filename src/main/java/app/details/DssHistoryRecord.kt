/*
 * Holds one operation history row and flattens it to and from a Parcel so it can be passed between
 * Android components. writeToParcel and ParcelCreator must use the same field order. documentInfo
 * goes across as a presence flag, then a count, then each entry serialized one by one.
 */
package app.details

import android.os.Parcel
import android.os.Parcelable
import app.ui2.ListItem
import ru.zaltevio.mydss.sdk.v2.DSSSyviDor

/**
 * Operation history record to view in list.
 */
data class DssHistoryRecord(override val itemId: String, val code: Int, val date: Long, val certificateId: String?, val documentInfo: List<DSSSyviDor.DocumentInfo>?) : ListItem, Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(out: Parcel, flags: Int) {

    out.writeString(itemId)
    out.writeInt(code)
    out.writeLong(date)
    out.writeString(certificateId)
    // A leading 0 or 1 keeps a null list apart from an empty one, so the reader restores null
    // exactly.
    if (documentInfo == null) {
      out.writeInt(0)
    } else {
      out.writeInt(1)
      out.writeInt(documentInfo.size)
      for (item in documentInfo) {
        out.writeSerializable(item)
      }
    }
  }

  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<DssHistoryRecord> = ParcelCreator()
  }

  class ParcelCreator : Parcelable.Creator<DssHistoryRecord> {
    override fun createFromParcel(parcel: Parcel): DssHistoryRecord {
      // Reads fields in the exact order writeToParcel wrote them; itemId must not be null or the
      // !! throws.
      return DssHistoryRecord(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
          null
        } else {
          val size = parcel.readInt()
          ArrayList<DSSSyviDor.DocumentInfo>(size).apply {
            for (i in 0 until size) {
              add(parcel.readSerializable() as DSSSyviDor.DocumentInfo)
            }
          }
        }
      )
    }

    override fun newArray(size: Int): Array<out DssHistoryRecord?> {
      return arrayOfNulls<DssHistoryRecord>(size)
    }
  }
}
