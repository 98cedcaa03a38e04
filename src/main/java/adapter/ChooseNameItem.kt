package adapter

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A name row: its title, the label of its action, and the name itself.
 */
@Parcelize
data class ChooseNameItem(
    val title: String,
    val action: String,
    val value: String = ""
) : Parcelable {
    fun getName() = value
}
