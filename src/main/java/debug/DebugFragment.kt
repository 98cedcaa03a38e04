/*
 * Shows a debug screen whose two checkboxes mirror the view model's flags, plus a button that
 * sends device logs. A tap on a checkbox, or on the button beside it, goes to a view model setter,
 * and the updated flag comes back through an observer that sets the checkbox. Listeners and
 * observers are registered only after the base class has finished onViewCreated.
 */
package debug

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.certificates.observe
import app.certificates.showToast
import app.ui2.BaseFragment
import ui.binding.DebugFragmentBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.altatro.mydss.v2.R

class DebugFragment : BaseFragment<DebugFragmentBinding>(R.layout.fragment_debug) {
    override val viewModel: DebugViewModel by viewModel()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DebugFragmentBinding.inflate(inflater, container, false)

    /**
     * A null value leaves the checkbox as it is; setting isChecked in code does not run the click
     * listener, so this does not loop back into the view model.
     */
    private fun handleTestClouds(isTestClouds: Boolean?) {
        isTestClouds?.let { binding.testServersCheck.isChecked = it }
    }

    private fun handleSaveBackupToLocalFile(isSaveBackupToLocalFile: Boolean?) {
        isSaveBackupToLocalFile?.let { binding.testLocalBackupCheck.isChecked = it }
    }

    private fun observeViewModel() {
        observe(viewModel.testCloudsFlag, ::handleTestClouds)
        observe(viewModel.saveBackupFlag, ::handleSaveBackupToLocalFile)
        observe(viewModel.logResult) {
            if (it != null) {
                // The toast appears only while the fragment is attached; when activity is null the
                // message is dropped.
                activity?.let { requireActivity -> requireActivity.showToast(it) }
            }
        }
    }

    private fun setupListeners() {
        binding.toolbar.setNavigationOnClickListener { clearRequests() }
        // performClick toggles the checkbox and runs its click listener, so the row button takes
        // the same path as a tap on the box itself.
        binding.testServersButton.setOnClickListener { binding.testServersCheck.performClick() }
        binding.testLocalBackupButton.setOnClickListener { binding.testLocalBackupCheck.performClick() }
        // The listener runs after the toggle, so isChecked already holds the new state sent to the
        // view model.
        binding.testServersCheck.setOnClickListener { viewModel.setTestCloudsFlag(binding.testServersCheck.isChecked) }
        binding.testLocalBackupCheck.setOnClickListener { viewModel.setSaveBackupFlag(binding.testLocalBackupCheck.isChecked) }
        binding.supportButton.setOnClickListener { viewModel.sendLogs(requireActivity()) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        observeViewModel()
    }
}
