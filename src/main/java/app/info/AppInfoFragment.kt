/*
 * Fills the about screen once its view exists and wires its taps to the router.
 */
package app.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.BaseFragment
import ru.altatro.mydss.v2.R
import ru.altatro.mydss.v2.app.ListFragmentDestination
import ru.altatro.mydss.v2.app.SingletonFragmentScreen
import ui.binding.AppInfoBinding

/**
 * About the app: its name and version, and the way to support. A long press on the version opens the debug
 * settings.
 */
class AppInfoFragment : BaseFragment<AppInfoBinding>(R.layout.fragment_app_info) {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        AppInfoBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // orEmpty keeps a null versionName out of the format string.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        with(binding) {
            toolbar.setNavigationOnClickListener { navigateBack() }
            // The format takes the app name first and the version second.
            tvVersion.text = getString(R.string.app_info_version, getString(R.string.app_name), version)
            tvVersion.setOnLongClickListener {
                router.navigateTo(SingletonFragmentScreen)
                // Returning true consumes the long press, so no ordinary click follows it.
                true
            }
            // A plain tap on the support row opens the list destination, not the debug one.
            tvSupport.setOnClickListener { router.navigateTo(ListFragmentDestination) }
        }
    }
}
