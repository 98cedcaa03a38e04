/*
 * Builds the list adapter delegate for the operation header row, which shows a spinner with a
 * checking label while OperationHeaderItem.showProgress is true and a refresh link otherwise. In
 * the idle state the icon and the text both call the same onRefresh callback.
 */
package app.operations.adapter

import android.view.View
import app.certificates.hide
import app.certificates.hideProgress
import app.certificates.setTextStyle
import app.certificates.show
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.altatro.mydss.v2.R
import ui.binding.OperationHeaderBinding

fun createOperationHeaderDelegate(
    onRefresh: () -> Unit,
): AdapterDelegate<List<ListItem>> = adapterDelegateViewBinding<OperationHeaderItem, ListItem, OperationHeaderBinding>(
    { layoutInflater, root -> OperationHeaderBinding.inflate(layoutInflater, root, false) }
) {
    bind {
        with(binding) {
            // Each branch sets visibility, text, style and listeners, so a recycled view never
            // keeps the state of its previous bind.
            if (item.showProgress) {
                progressBar.show()
                progressBar.requestLayout()
                ivProgress.hide()
                tvText.text = getString(R.string.check)
                tvText.setTextStyle(R.style.AndroidTextFieldTitle)
                // Listeners are cleared while progress shows, so taps during a check do not start
                // another refresh.
                ivProgress.setOnClickListener(null)
                tvText.setOnClickListener(null)
            } else {
                progressBar.hideProgress()
                ivProgress.show()
                tvText.text = getString(R.string.refresh)
                tvText.setTextStyle(R.style.AndroidLink)
                ivProgress.setOnClickListener(onProgressClick(onRefresh))
                tvText.setOnClickListener(onTextClick(onRefresh))
            }
        }
    }
}

private fun onProgressClick(onRefresh: () -> Unit): View.OnClickListener =
    View.OnClickListener {
        onRefresh()
    }

private fun onTextClick(onRefresh: () -> Unit): View.OnClickListener =
    View.OnClickListener {
        onRefresh()
    }
