package app.certificates

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView

/** Keeps the list's last rows above the system bars. */
fun RecyclerView.setupBottomInsets() = ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
    view.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
    insets
}
