/*
 * Compound view showing a description line, a tappable main text that falls back to a prompt when
 * empty, a change icon, a delete icon and a refresh label. Every state setter stores its value and
 * calls updateViews, which rebuilds text, styles, click handlers and visibility from the whole
 * current state, so properties can be set in any order. Listeners invoke the callback properties
 * through lambdas, so reassigning a callback takes effect on the next click without rebinding.
 */
package ru.altatro.mydss.v2.environment.custom

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import ui.binding.CertificateActionItemBinding
import ru.altatro.mydss.v2.R
import app.certificates.getCompatColor
import app.certificates.onClick
import app.certificates.setInvisible
import app.certificates.setTextAppearanceCompat
import app.certificates.setVisible

open class ChooseButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in init right after inflation; subclass initializers can use it because the base
     * init runs first.
     */
    protected var binding: CertificateActionItemBinding

    var description: String = ""
        set(value) {
            field = value
            updateViews()
        }

    var text: String = ""
        set(value) {
            field = value
            updateViews()
        }

    var visibleRefreshButton: Boolean = false
        set(value) {
            field = value
            updateViews()
        }

    var visibleDeleteButton: Boolean = false
        set(value) {
            field = value
            updateViews()
        }

    var disableClicksAndEdit: Boolean = false
        set(value) {
            field = value
            updateViews()
        }

    var chooseText: String = ""
        set(value) {
            field = value
            updateViews()
        }

    var onChangeClick: () -> Unit = {}
    var onTextClick: () -> Unit = {}
    var onRefreshClick: () -> Unit = {}

    init {
        View.inflate(context, R.layout.layout_choose_button, this)
        binding = CertificateActionItemBinding.bind(this)
        bindListeners()
    }

    private fun bindListeners() {
        binding.ivChange.onClick { onChangeClick() }
        binding.tvText.onClick { onTextClick() }
        binding.tvRefresh.onClick { onRefreshClick() }
        updateViews()
    }

    /**
     * Whitespace-only text counts as blank: text = "  " shows chooseText in the link style and
     * hides the change icon, while text = "A" shows "A" in the body style with the icon visible.
     */
    private fun updateViews() {
        binding.tvDescription.text = description
        if (text.isBlank()) {
            binding.tvText.text = chooseText
            binding.tvText.setTextAppearanceCompat(R.style.AndroidLink)
        } else {
            binding.tvText.text = text
            binding.tvText.setTextAppearanceCompat(R.style.AndroidBody)
        }
        if (disableClicksAndEdit) {
            // Clicks do nothing while editing is disabled
            binding.ivChange.onClick { }
            binding.tvText.onClick { }
        } else {
            binding.ivChange.onClick { onChangeClick() }
            binding.tvText.onClick { onTextClick() }
        }
        binding.tvRefresh.visibility = if (visibleRefreshButton) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The change icon appears only when there is real text to change and editing is allowed.
        if (text.isBlank() || disableClicksAndEdit) {
            binding.ivChange.setInvisible()

        } else {
            binding.ivChange.setVisible()
        }
        // In both branches the delete icon forwards to onChangeClick rather than a callback of its
        // own.
        if (visibleDeleteButton) {
            binding.ivDelete.visibility = View.VISIBLE
            binding.ivDelete.onClick { onChangeClick() }
        } else {
            binding.ivDelete.visibility = View.GONE
            binding.ivDelete.onClick { onChangeClick() }
        }
    }

    /**
     * updateViews changes only this icon's visibility, never its image, so the image set here
     * persists.
     */
    fun setImageResource(@DrawableRes res: Int) {
        binding.ivChange.setImageResource(res)
    }

    fun setRefreshText(@StringRes res: Int) {
        binding.tvRefresh.setText(res)
    }

    fun setRefreshTextColor(@ColorRes textColor: Int) {
        // Expects a color resource id, which getCompatColor resolves before it is applied.
        binding.tvRefresh.setTextColor(getCompatColor(binding.tvRefresh,textColor))
    }

    fun setTextColor(@ColorRes textColor: Int) {
        binding.tvText.setTextColor(getCompatColor(binding.tvText,textColor))
    }

    /**
     * fontStyle is a Typeface style constant such as Typeface.BOLD, applied to the default family.
     */
    fun setTextTypeface(fontStyle: Int) {
        binding.tvText.setTypeface(Typeface.DEFAULT,fontStyle)
    }
}
