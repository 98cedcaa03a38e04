/*
 * Shows the date on which a user profile expired. The factory stores the user item in the
 * arguments bundle, and a delegated property reads it back with a type check. onViewCreated takes
 * the user's notAfter, converts it to a local date-time, formats it with the short day-month-year
 * formatter and puts it into the title string; the screen has no listeners.
 */
package app.bellator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.certificates.getShortDayMonthYearFormatter
import app.certificates.toLocalDateTime
import app.lantavel.DssUserItem
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ui.binding.UserExpireBinding

class UserExpireFragment : BaseFragment<UserExpireBinding>(R.layout.fragment_user_expire) {

    companion object {
        private val TAG = "ExpireUserFragment"

        fun getTag(): String = TAG

        fun createNewFragmentInstance(
            dssUserItem: DssUserItem
        ): UserExpireFragment {
            val fragment = UserExpireFragment()
            fragment.arguments =
                bundleOf(
                    "arg_dss_user" to dssUserItem,
                )
            return fragment
        }
    }

    // Аргумент фрагмента читается с проверкой типа
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        val key = "arg_dss_user"
        // A missing bundle or key gives null, and the cast below then fails with an exception.
        val value = thisRef.arguments?.get(key)
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property $key has different class type")
        }
        value as DssUserItem
    }

    // region UI
    private fun renderExpireDate() = binding.apply {
        // The timestamp becomes a local date-time before formatting, so the date shown depends on
        // the device's time zone conversion in toLocalDateTime.
        val expireDate = dssUserItem.user.notAfter
            .toLocalDateTime()
            .format(getShortDayMonthYearFormatter())

        tvTitle2.text = getString(R.string.user_expired_with_date, expireDate)

    }
    // endregion

    // region Lifecycle
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): UserExpireBinding =
        UserExpireBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The text is set each time the view is created, so a recreated view shows it again.
        renderExpireDate()
    }
    // endregion

}
