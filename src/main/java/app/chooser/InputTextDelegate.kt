/*
 * Adapter delegate for editable InputTextItem rows. On bind it shows the item name as the hint and
 * puts the stored value in the field. A TextWatcher writes each edit back into the bound item and
 * then calls onAfterTextChanged, so the item, not the view, holds the entered text.
 */
package app.chooser

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import app.certificates.ViewUtils
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.InputTextItemBinding

object InputTextDelegate {

    private object InputTextInflater : (ViewGroup) -> LayoutInflater {
        override fun invoke(parent: ViewGroup): LayoutInflater {
            return LayoutInflater.from(parent.context)
        }
    }

    private object InputTextBindingInflater : (LayoutInflater, ViewGroup) -> InputTextItemBinding {
        override fun invoke(inflater: LayoutInflater, container: ViewGroup): InputTextItemBinding {
            return InputTextItemBinding.inflate(inflater, container, false)
        }
    }

    fun create(onAfterTextChanged: () -> Unit): AdapterDelegate<List<ListItem>> {
        fun onBind(holder: AdapterDelegateViewBindingViewHolder<InputTextItem, InputTextItemBinding>) {
            // Added once per created holder, so each EditText carries one watcher. The watcher
            // reads holder.item at edit time, so it writes to the currently bound item.
            holder.binding.editText.addTextChangedListener(InputTextWatcher(holder, onAfterTextChanged))
            holder.bind {
                holder.binding.apply {
                    // A required item named "Email" gets the hint "Email*", and an optional one
                    // gets just "Email".
                    inputLayout.hint = holder.item.name + if (holder.item.isRequired()) "*" else ""
                    ViewUtils.updateText(editText, holder.item.getValue())
                }
            }
        }

        return adapterDelegateViewBinding<InputTextItem, ListItem, InputTextItemBinding>(viewBinding = InputTextBindingInflater, on = { item, _, _ -> item is InputTextItem }, block = ::onBind, layoutInflater = InputTextInflater)
    }

    private class InputTextWatcher(private val holder: AdapterDelegateViewBindingViewHolder<InputTextItem, InputTextItemBinding>, private val onAfterTextChanged: () -> Unit) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // A null s would be stored as the text "null", since toString on a null reference
            // returns that.
            holder.item.setValue(s.toString())
            // Called after the value is stored, so a listener that checks isValid sees the new
            // text.
            onAfterTextChanged()
        }
    }
}
