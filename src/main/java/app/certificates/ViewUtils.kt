package app.certificates

import android.content.res.Resources
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * View helpers called in static form by the screens.
 */
object ViewUtils {
    @JvmStatic fun show(view: View) { view.visibility = View.VISIBLE }
    @JvmStatic fun visible(view: View) = show(view)
    @JvmStatic fun hide(view: View) { view.visibility = View.GONE }
    @JvmStatic fun gone(view: View) = hide(view)
    @JvmStatic fun invisible(view: View) { view.visibility = View.INVISIBLE }

    @JvmStatic fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    @JvmStatic fun getText(editText: EditText): String = editText.text?.toString().orEmpty()

    /** Sets the text only when it differs, so the cursor of an edited field stays where it is. */
    @JvmStatic fun updateText(textView: TextView, text: CharSequence?) {
        if (textView.text?.toString() != text?.toString()) textView.text = text
    }

    @JvmStatic fun requestFocus(view: View) { view.requestFocus() }

    /** A vertical list whose items may change size. */
    @JvmStatic fun setupRecyclerView(recyclerView: RecyclerView) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(false)
    }

    @JvmStatic fun prepare(recyclerView: RecyclerView) = setupRecyclerView(recyclerView)

    @JvmStatic fun addDivider(recyclerView: RecyclerView) {
        setupRecyclerView(recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }
}
