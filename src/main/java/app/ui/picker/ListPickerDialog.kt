/*
 * Shows a titled list of picker items in a Material alert dialog and reports the tapped item to
 * the parent fragment. newInstance stores the title, the items and an optional payload in the
 * arguments bundle. onCreateDialog reads them back, looks up the parent as a PickerListener and
 * fills the recycler through the lazily built delegate adapter. A tap passes the item and the
 * unchanged payload back, then dismisses the dialog.
 */
package app.ui.picker

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import app.certificates.setDataAndNotify
import ru.altatro.mydss.v2.R
import ui.binding.ItemsTitleBinding

/**
 * DialogFragment for selecting an item from a list.
 *
 * The parent Fragment receives the picked value if it implements [PickerListener].
 */
class ListPickerDialog : DialogFragment() {

    /**
     * Created on first use in onCreateDialog, with onItemClick bound as the row callback.
     */
    private val adapter: ListDelegationAdapter<List<Any>> by lazy {
        ListDelegationAdapter(
            adapterDelegate(this::onItemClick)
        )
    }

    private var listener: PickerListener? = null
    private var payload: Parcelable? = null

    /**
     * Without a PickerListener parent the pick is dropped, but the dialog still closes.
     */
    private fun onItemClick(selectedValue: ListPickerItem) {
        listener?.onPicked(selectedValue, payload)
        dismiss()
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = this.layoutInflater
        // Inflated without a parent because the alert dialog builder hosts it through setView.
        val view = layoutInflater.inflate(R.layout.dialog_list_picker, null)
        val binding = ItemsTitleBinding.bind(view)

        val builder = MaterialAlertDialogBuilder(
            requireContext(),
            R.style.App_Dialog_OutlinedButton
        ).apply {
            setView(view)
            // With no click handler, the close button only dismisses the dialog.
            setPositiveButton(R.string.close, null)
        }

        // Retrieve the listener from the parent fragment
        listener = parentFragment as? PickerListener
        // Read from the fragment arguments on each creation, so the payload is restored whenever
        // those arguments are.
        payload = arguments?.let {
            when {
                // The class-typed getter is used from API 33 onward, the older getter below it.
                android.os.Build.VERSION.SDK_INT >= 33 -> it.getParcelable(ARG_PAYLOAD, Parcelable::class.java)
                else ->  @Suppress("DEPRECATION") it.getParcelable<Parcelable>(ARG_PAYLOAD)
            }
        }

        // Extract arguments
        val title = arguments?.getString(ARG_TITLE)
        val items = arguments?.let {
            when {
                android.os.Build.VERSION.SDK_INT >= 33 -> it.getParcelableArrayList(ARG_ITEMS, ListPickerItem::class.java)
                else -> @Suppress("DEPRECATION") it.getParcelableArrayList<ListPickerItem>(ARG_ITEMS)
            }
        }

        binding.tvTitle.text = title
        binding.rvItems.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // items stays null when the arguments are absent and is passed on as is.
        adapter.setDataAndNotify(items)

        return builder.create()
    }

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_PAYLOAD = "ARG_PAYLOAD"
        private const val ARG_ITEMS = "ARG_ITEMS"

        /**
         * Create a new instance of the dialog.
         */
        fun newInstance(
            title: String,
            items: List<ListPickerItem>?,
            payload: Parcelable?
        ): ListPickerDialog {
            return ListPickerDialog().apply {
                // These keys must match the ones read in onCreateDialog, and a null items list or
                // payload is stored as null.
                arguments = bundleOf(
                    ARG_TITLE to title,
                    ARG_ITEMS to items,
                    ARG_PAYLOAD to payload
                )
            }
        }
    }
}
