/*
 * Shows the alias of a DSS user that already exists and offers two exits. Back calls clearRequests
 * from the base fragment, and continue makes SyraVoDestination the new root screen. The user comes
 * in through the arguments bundle built by newInstance and is read lazily under the same key.
 */
package syravo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.certificates.LazyValueProperty
import app.ui2.BaseFragment
import ru.zaltevio.mydss.sdk.v2.DSSUser
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.SyraVoDestination
import ui.binding.FragmentAliasBinding

class AliasFragment : BaseFragment<FragmentAliasBinding>(R.layout.fragment_alias) {
    companion object {
        private const val ARG_DSSUSER_ALREADY_EXIST = "arg_dssuser_already_exist"
        fun newInstance(dssAlreadyExistUser: DSSUser) = AliasFragment().apply {
            // The user is stored as a Bundle value under the key the delegated property reads;
            // bundleOf throws unless the value is a type a Bundle can hold, such as Parcelable or
            // Serializable.
            arguments = bundleOf(ARG_DSSUSER_ALREADY_EXIST to dssAlreadyExistUser)
        }
    }

    // Read from the fragment arguments; a value of another type is rejected
    private val dssAlreadyExistUser: DSSUser by LazyValueProperty { thisRef: Fragment ->
        val args = thisRef.arguments
        var value: Any? = null
        if (args != null) {
            val stored = args.get(ARG_DSSUSER_ALREADY_EXIST)
            if (stored != null) {
                value = stored
            }
        }
        if (value != null && value !is DSSUser) {
            throw ClassCastException("Property $ARG_DSSUSER_ALREADY_EXIST has different class type")
        }
        // The argument must be present: with none, value stays null and this cast throws on first
        // access.
        value as DSSUser
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews reads dssAlreadyExistUser for the title, which is its first access, so a
        // missing or wrongly typed argument fails when the view is created.
        bindViews()
    }

    private fun bindViews() {
        with(binding) {
            toolbar.setNavigationOnClickListener(::onBackClicked)
            tvTitle.text = dssAlreadyExistUser.alias
            tvReturnToMainScreen.setOnClickListener(::onContinueClicked)
        }
    }

    private fun onBackClicked(view: View) {
        clearRequests()
    }

    private fun onContinueClicked(view: View) {
        stateModel.newRootScreen(SyraVoDestination())
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentAliasBinding.inflate(inflater, container, false)
}
