package app.chooser

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import app.certificates.ViewUtils
import app.ui2.ListItem
import l8.c_2
import m8.a_2
import m8.b_2
import m8.F
import m8.G
import m8.I
import ui.binding.InputTextItemBinding

object InputTextDelegate {

    private object InputTextInflater : (ViewGroup) -> LayoutInflater {
        override fun invoke(parent: ViewGroup): LayoutInflater {
            return LayoutInflater.from(parent.context)
        }
    }

    private object InputTextBindingInflater : (LayoutInflater, ViewGroup) -> InputTextItemBinding {
        override fun invoke(inflater: LayoutInflater, container: ViewGroup): InputTextItemBinding {
            // Passing false returns the row unattached, while the parent still supplies layout
            // params.
            return InputTextItemBinding.inflate(inflater, container, false)
        }
    }

    fun create(onAfterTextChanged: () -> Unit): c_2<List<ListItem>> {
        fun onBind(holder: a_2<InputTextItem, InputTextItemBinding>) {
            holder.G().editText.addTextChangedListener(InputTextWatcher(holder, onAfterTextChanged))
            holder.F {
                holder.G().apply {
                    // The hint is the item name, with "*" appended only for required items:
                    // "Email" becomes "Email*".
                    inputLayout.hint = holder.I().name + if (holder.I().isRequired()) "*" else ""
                    ViewUtils.updateText(editText, holder.I().getValue())
                }
            }
        }

        // This delegate matches only InputTextItem entries of the list; other ListItem types are
        // not bound here.
        return b_2<InputTextItem, ListItem, InputTextItemBinding>(InputTextBindingInflater, { item, _, _ -> item is InputTextItem }, ::onBind, InputTextInflater)
    }

    private class InputTextWatcher(private val holder: a_2<InputTextItem, InputTextItemBinding>, private val onAfterTextChanged: () -> Unit) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // The typed text is stored before the callback runs, so the callback and isValid see
            // the new value.
            holder.I().setValue(s.toString())
            onAfterTextChanged()
        }
    }
}
