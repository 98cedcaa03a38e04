package e4

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Material's alert dialog builder: p sets the view, k the positive button, a creates the dialog. */
open class b_2(context: Context, themeResId: Int) : MaterialAlertDialogBuilder(context, themeResId) {
    fun p(view: View): b_2 = apply { setView(view) }

    fun k(textId: Int, listener: DialogInterface.OnClickListener?): b_2 = apply { setPositiveButton(textId, listener) }

    fun a(): AlertDialog = create()
}
