/*
 * Carries the pressed dialog button, an optional parcelable payload and an optional tag.
 */
package app.ui2

import android.os.Parcelable

class PushEvent(
    val button: DialogResult,
    val payload: Parcelable?,
    val tag: String?
)
