/*
 * Backup variant of the choose button: it puts a delete icon in the change slot and lets callers
 * set the main text style and that icon's visibility directly.
 */
package ru.altatro.mydss.v2.environment.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ru.altatro.mydss.v2.R
import app.certificates.setTextAppearanceCompat

class ChooseBackupButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ChooseButton(context, attrs, defStyleAttr) {

    /**
     * The default is stored without running the setter, and later base-class updates reapply their
     * own style over it.
     */
    var textAppearanceCompat: Int = R.style.AndroidLink
        set(value) {
            field = value
            binding.tvText.setTextAppearanceCompat(value)
        }

    var editIconVisibility: Boolean = false
        set(value) {
            field = value
            binding.ivChange.visibility = if (value) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    init {
        binding.ivChange.setImageResource(R.drawable.ic_backup_delete_forever)
    }
}
