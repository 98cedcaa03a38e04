/*
 * Callback that receives the picked item and the payload the dialog was opened with.
 */
package app.ui.picker

import android.os.Parcelable

fun interface PickerListener {
    fun onPicked(selectedValue: ListPickerItem, payload: Parcelable?)
}
