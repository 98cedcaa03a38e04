/*
 * Builds the adapter delegate for a summary row that joins three operation counts from
 * DssRecentOperationsItem into one comma-separated line. Tapping anywhere on the row calls
 * onClick.
 */
package app.operations.adapter

import android.view.View
import app.ui2.ListItem
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ru.altatro.mydss.v2.R
import ui.binding.RecentOperationsHeaderBinding

fun createRecentOperationsDelegate(
    onClick: () -> Unit
): AdapterDelegate<List<ListItem>> = adapterDelegateViewBinding<DssRecentOperationsItem, ListItem, RecentOperationsHeaderBinding>(
    { layoutInflater, root -> RecentOperationsHeaderBinding.inflate(layoutInflater, root, false) }
) {
    // The listener is set once when the view holder is created, not on each bind, because it does
    // not depend on the item.
    binding.root.setOnClickListener(onItemClick(onClick))
    bind {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 3 selects the form for 3 and inserts 3 into it.
        val operations = context.resources.getQuantityString(R.plurals.recent_operations_in_processing_plurals, item.dssOperationsInProcessing, item.dssOperationsInProcessing)
        val processed = context.resources.getQuantityString(R.plurals.recent_operations_processed_plurals, item.dssOperationsProcessed, item.dssOperationsProcessed)
        // The error count uses a plain format string, not a plural resource.
        val withError = getString(R.string.recent_operations_with_error, item.dssOperationsWithError)
        binding.tvRecentOperations.text = buildString {
            append(operations)
            append(", ")
            append(processed)
            append(", ")
            append(withError)
        }
    }
}

private fun onItemClick(onClick: () -> Unit) = View.OnClickListener { onClick() }
