/*
 * Parcelable list entry whose displayName falls back to key when not given.
 */
package app.ui.picker

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ListPickerItem(
    val key: String,
    val displayName: String = key
) : Parcelable
