/*
 * Shows the static no-internet layout. It takes no arguments and has no behavior of its own;
 * newInstance only constructs it, and getTag exposes its private tag string.
 */
package app.bellator

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ui.binding.NoInternetBinding

class NoInternetFragment : BaseFragment<NoInternetBinding>(R.layout.fragment_no_internet) {
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): NoInternetBinding {
        return NoInternetBinding.inflate(inflater, container, false)
    }

    companion object {
        private val TAG = "NoInternetFragment"
        fun getTag(): String = TAG
        fun newInstance(): NoInternetFragment {
            return NoInternetFragment()
        }
    }
}
