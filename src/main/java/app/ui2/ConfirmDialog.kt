/*
 * Builds a message dialog from arguments that the nested Builder writes into a bundle, so the
 * dialog can be rebuilt from the same arguments when the fragment is recreated. onCreateDialog
 * reads the arguments back, and each button press goes through deliver. deliver hands a PushEvent
 * to the parent fragment, or to the activity when there is no parent, but only if that target
 * implements PushEventListener.
 */
package app.ui2

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * A message dialog with one or two buttons. The pressed button comes back to the fragment that shows it (its
 * parent) as [PushEvent] with the dialog's tag and the failure set on it.
 */
class ConfirmDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // If the builder never set this, the dialog is cancelable.
        isCancelable = args.getBoolean(ARG_CANCELABLE, true)
        val style = args.getInt(ARG_STYLE)
        // A style of 0 keeps the context's default dialog theme, and an absent argument also reads
        // as 0.
        val builder = if (style != 0) AlertDialog.Builder(requireContext(), style) else AlertDialog.Builder(requireContext())
        builder.setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getInt(ARG_POSITIVE, android.R.string.ok)) { _, _ -> deliver(DialogResult.OK) }
        val negative = args.getInt(ARG_NEGATIVE)
        // The negative button appears only when a text resource was set and the second button was
        // not hidden.
        if (negative != 0 && args.getBoolean(ARG_SECOND_VISIBLE, true)) {
            builder.setNegativeButton(negative) { _, _ -> deliver(DialogResult.CANCEL) }
        }
        return builder.create()
    }

    private fun deliver(result: DialogResult) {
        // A tag given when the dialog was shown wins over the builder's tag. The payload is null
        // when no failure was set or when the failure was not Parcelable.
        val event = PushEvent(result, requireArguments().getParcelable(ARG_PAYLOAD), tag ?: requireArguments().getString(ARG_TAG))
        ((parentFragment ?: activity) as? PushEventListener)?.onEvent(event)
    }

    class Builder {
        private val args = Bundle()

        fun setStyle(styleRes: Int) = apply { args.putInt(ARG_STYLE, styleRes) }
        fun setPositiveButton(textRes: Int) = apply { args.putInt(ARG_POSITIVE, textRes) }
        fun setNegativeButton(textRes: Int) = apply { args.putInt(ARG_NEGATIVE, textRes) }
        fun setTag(tag: String?) = apply { args.putString(ARG_TAG, tag) }
        fun setTitle(title: String?) = apply { args.putString(ARG_TITLE, title) }
        fun setMessage(message: String?) = apply { args.putString(ARG_MESSAGE, message) }
        fun setCancelable(cancelable: Boolean) = apply { args.putBoolean(ARG_CANCELABLE, cancelable) }
        fun setSecondButtonVisible(visible: Boolean) = apply { args.putBoolean(ARG_SECOND_VISIBLE, visible) }
        fun setFailure(failure: Failure) = apply { args.putParcelable(ARG_PAYLOAD, failure as? Parcelable) }

        /**
         * The arguments are copied into a new bundle, so builder calls made after build leave the
         * built dialog unchanged.
         */
        fun build(): DialogFragment = ConfirmDialog().apply { arguments = bundleOf().apply { putAll(args) } }
    }

    private companion object {
        const val ARG_STYLE = "style"
        const val ARG_POSITIVE = "positive"
        const val ARG_NEGATIVE = "negative"
        const val ARG_TAG = "tag"
        const val ARG_TITLE = "title"
        const val ARG_MESSAGE = "message"
        const val ARG_CANCELABLE = "cancelable"
        const val ARG_SECOND_VISIBLE = "second_visible"
        const val ARG_PAYLOAD = "payload"
    }
}
