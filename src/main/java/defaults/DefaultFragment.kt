/*
 * The start screen offers two buttons, and each hands navigation to the router: one leads to
 * account registration, the other to the app's home screen.
 */
package defaults

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.deeplink.DssScreen
import app.scan.ChooseMethodScreen
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.HomeScreen
import ui.binding.StartFragmentBinding

/**
 * The start screen: register an account (as the users list's "add account" does) or read about the app.
 */
class DefaultFragment : BaseFragment<StartFragmentBinding>(R.layout.fragment_start) {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        StartFragmentBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // navigateTo pushes the new screen on top, so going back returns to this start screen.
        binding.startRegistrationButton.setOnClickListener { router.navigateTo(ChooseMethodScreen(DssScreen.MAIN_DSS)) }
        binding.appInfoButton.setOnClickListener { router.navigateTo(HomeScreen()) }
    }
}
