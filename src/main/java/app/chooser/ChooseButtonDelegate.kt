/*
 * Supplies a RecyclerView adapter delegate that renders ChooseButtonItem rows in a list of
 * ListItem. It inflates a ChooseButtonItemBinding per holder and wires the button's two click
 * callbacks once, both forwarding to the caller's onClick. On each bind it copies the item's
 * fields into the button and sets the row's top margin from its adapter position.
 */
package app.chooser

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.certificates.dp
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.binding.ChooseButtonItemBinding
import app.ui2.ListItem

fun chooseButtonDelegate(onClick: (item: ChooseButtonItem) -> Unit): AdapterDelegate<List<ListItem>> {

    return adapterDelegateViewBinding<ChooseButtonItem, ListItem, ChooseButtonItemBinding>(
        viewBinding = { inflater, parent ->
            ChooseButtonItemBinding.inflate(inflater, parent, false)
        },
        on = { item, _, _ -> item is ChooseButtonItem },
        block = {
            binding.run {
                // Listeners are set once per holder. item is read at click time, so it gives the
                // currently bound item.
                chooseButton.onChangeClick = { onClick(item) }
                chooseButton.onTextClick = { onClick(item) }

            }

            bind {
                binding.run {
                    item.run {
                        // The item's disableChangeItem flag is passed through to the button's
                        // disableClicksAndEdit.
                        chooseButton.disableClicksAndEdit = disableChangeItem
                        chooseButton.description = description
                        chooseButton.chooseText = chooseText
                        // Only a null value falls back to chooseText; a blank value is shown as it
                        // is.
                        chooseButton.text = value ?: chooseText
                    }
                    root.run {
                        (layoutParams as RecyclerView.LayoutParams).run {
                            // Position 1 gets 16dp and every other position gets 8dp. For example,
                            // position 0 gets 8dp and position 1 gets 16dp.
                            topMargin = if (layoutPosition == 1) 16.dp() else 8.dp()
                            // The params object is assigned back so the view applies the new
                            // margin; changing the field alone would not request a layout.
                            layoutParams = this
                        }
                    }


                }
            }
        },
        layoutInflater = { parent -> LayoutInflater.from(parent.context) }

    )

}
