/*
 * Builds a list adapter delegate that shows each KeysSourceIdentifier as a row with a label and an
 * icon, and reports taps through onClick.
 */
package ui.keys

import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.zaltevio.mydss.sdk.v2.KeysSourceIdentifier
import ru.altatro.mydss.v2.R
import ui.binding.ChoiceKeysSourceItemBinding

fun createKeysSourceDelegate(
    onClick: (KeysSourceIdentifier) -> Unit
) = adapterDelegateViewBinding<KeysSourceIdentifier, Any, ChoiceKeysSourceItemBinding>(
    { layoutInflater, root -> ChoiceKeysSourceItemBinding.inflate(layoutInflater, root, false) },
) {
    // The listener is set once per created row but reads item when tapped, so it reports the
    // identifier bound at that moment.
    binding.root.setOnClickListener { onClick(item) }
    bind {
        with(binding) {
            // Only the local and NFC sources set text and icon. Any other identifier leaves the
            // views unchanged.
            when (item) {
                KeysSourceIdentifier.localGeneric -> {
                    keysSourceIdentifier.text =
                        getString(R.string.keys_source_label_identifier_local)
                    iconKeysSourceIdentifier.setImageResource(R.drawable.ic_add_this_phone)
                }

                KeysSourceIdentifier.rutokenNFC -> {
                    keysSourceIdentifier.text =
                        getString(R.string.keys_source_label_identifier_rutoken)
                    iconKeysSourceIdentifier.setImageResource(R.drawable.ic_nfc)
                }

                else -> {}
            }
        }
    }
}
