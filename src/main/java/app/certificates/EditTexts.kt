package app.certificates

import android.view.View
import android.widget.EditText

/** The field's text ("" when it has none). */
fun EditText.getTextString(): String = ViewUtils.getText(this)

fun View.requestViewFocus() = ViewUtils.requestFocus(this)
