/*
 * Builds the adapter delegate for HeaderItem rows. On each bind it sets the title. It picks the
 * link or title style and the click behaviour from isClickable, and sets or clears a left
 * drawable. Every branch overwrites listeners, style and drawable, because recycled view holders
 * move between headers with different flags.
 */
package app.certificates3

import android.view.LayoutInflater
import android.view.ViewGroup
import app.certificates.clearDrawableLeft
import app.certificates.setDrawableLeft
import app.certificates.setTextStyle
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.altatro.mydss.v2.R
import ui.binding.CertificateHeaderBinding

/**
 * onClick defaults to a no-op, so a clickable header built without a handler only looks like a
 * link.
 */
fun headerDelegate(onClick: () -> Unit = {}) =
    adapterDelegateViewBinding<HeaderItem, ListItem, CertificateHeaderBinding>(
        HeaderViewInflater::inflate,
        { item: ListItem, items: List<ListItem>, position: Int -> item is HeaderItem },
        HeaderLayoutInflater::inflaterFor
    ) {
        bind {
            val binding = binding
            binding.tvTitle.text = item.title

            if (item.isClickable) {
                // Both the row and its title get the listener, so a tap on either one reaches
                // onClick.
                binding.root.setOnClickListener {
                    onClick()
                }
                binding.tvTitle.setOnClickListener {
                    onClick()
                }
                binding.tvTitle.setTextStyle(R.style.AndroidLink)
            } else {
                // Replace listeners left over from a recycled clickable header
                binding.root.setOnClickListener {
                }
                binding.tvTitle.setOnClickListener {
                }
                binding.tvTitle.setTextStyle(R.style.AndroidTitle3)
            }

            if (item.drawableLeft != null) {
                binding.tvTitle.setDrawableLeft(item.drawableLeft!!)
            } else {
                // Clearing the drawable stops a recycled view from showing the previous header's
                // icon.
                binding.tvTitle.clearDrawableLeft(null)
            }
        }
    }

private object HeaderViewInflater {
    fun inflate(layoutInflater: LayoutInflater, root: ViewGroup): CertificateHeaderBinding {
        return CertificateHeaderBinding.inflate(layoutInflater, root, false)
    }
}

private object HeaderLayoutInflater {
    fun inflaterFor(parent: ViewGroup): LayoutInflater {
        return LayoutInflater.from(parent.context)
    }
}
