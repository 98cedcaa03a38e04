/*
 * Shows one device's details and lets the user revoke it. newInstance puts the user item and
 * device into the arguments bundle. The two delegated properties read them back, and the
 * Koin-built view model receives both. When the view is created, the toolbar, title, delete button
 * and list are wired up, and the view model's items then feed the list adapter. Confirming the
 * tagged delete dialog reaches onEvent, which calls the view model's onRevokeClick.
 */
package app.deviceinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.LinearLayoutManager
import app.lantavel.DssUserItem
import app.certificates.LazyValueProperty as ArgumentDelegate
import app.extensions.bindNonNull as observeData
import app.certificates.setDataAndNotify as setData
import ui.binding.DeviceInfoBinding
import app.ui2.BaseFragment
import app.ui2.ConfirmDialog
import app.ui2.DialogResult
import app.ui2.PushEvent
import adapter.createInfoItemDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter as DelegatingAdapter
import app.params.of as parametersOf
import org.koin.android.ext.android.getKoinScope as getInjectionScope
import org.koin.androidx.viewmodel.scope.emptyState
import viewmodel.createViewModelFactory as getViewModelFactory
import ru.zaltevio.mydss.sdk.v2.DSSDevice
import ru.altatro.mydss.v2.R

@OptIn(org.koin.core.annotation.KoinInternalApi::class)
class DeviceInfoFragment :
    BaseFragment<DeviceInfoBinding>(R.layout.fragment_device_info) {

    // Lifecycle ---------------------------------------------------------------------------- /

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DeviceInfoBinding = DeviceInfoBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views are wired first, so the RecyclerView already holds the adapter when the first
        // items arrive from the view model.
        setupViews()
        observeViewModel()
    }

    // ViewModel ---------------------------------------------------------------------------- /

    private val dssUserItem: DssUserItem by ArgumentDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_user")
        // Only a value of another type throws here; a missing argument passes this check and then
        // fails at the non-null cast below.
        if (value != null && value !is DssUserItem) {
            throw ClassCastException("Property arg_dss_user has different class type")
        }
        value as DssUserItem
    }

    private val dssDevice: DSSDevice by ArgumentDelegate { thisRef: Fragment ->
        val value = thisRef.arguments?.get("arg_dss_device")
        // Same rule as for the user item: a wrong type gets a named ClassCastException, while an
        // absent key fails at the cast.
        if (value != null && value !is DSSDevice) {
            throw ClassCastException("Property arg_dss_device has different class type")
        }
        value as DSSDevice
    }

    /**
     * A single lazy instance serves both setupViews and handleDeviceInfoItems, and its one
     * info-item delegate renders every element of the untyped list.
     */
    private val adapter by lazy { DelegatingAdapter<List<Any>>(createInfoItemDelegate()) }

    // View model owned by this fragment, created with the user item and the device as parameters
    override val viewModel: DeviceDetailsViewModel by run {
        // Wrapped in a lambda so the arguments are read only when the factory builds the view
        // model, after newInstance has filled them.
        val parameters = { parametersOf(SavedStateHandle(), dssUserItem, dssDevice) }
        val state = emptyState()
        // Returning the fragment itself keeps the view model in this fragment's ViewModelStore
        // rather than the activity's.
        val ownerProducer: () -> ViewModelStoreOwner = { this }
        val scope = getInjectionScope()
        createViewModelLazy(
            DeviceDetailsViewModel::class,
            { ownerProducer().viewModelStore },
            {
                getViewModelFactory(
                    ownerProducer(),
                    DeviceDetailsViewModel::class,
                    null,
                    parameters,
                    state,
                    scope
                )
            }
        )
    }

    private fun observeViewModel() {
        // Each list emitted by viewModel.items is handed to handleDeviceInfoItems, which replaces
        // the adapter's data.
        observeData(viewModel.items, ::handleDeviceInfoItems)
    }

    private fun handleDeviceInfoItems(items: List<Any>) {
        adapter.setData(items)
    }

    // Views -------------------------------------------------------------------------------- /

    private fun setupViews() {
        binding.toolbar.setNavigationOnClickListener { navigateBack() }

        binding.tvTitle.text = dssDevice.deviceName

        binding.btnDeleteDevice.setOnClickListener { showDeleteDialog() }

        // Without a layout manager the RecyclerView lays out nothing; the default
        // LinearLayoutManager stacks items vertically.
        binding.rvDeviceInfoItems.layoutManager = LinearLayoutManager(activity)
        binding.rvDeviceInfoItems.adapter = adapter
    }

    private fun showDeleteDialog() {
        val title = getString(R.string.delete_device)
        val message = getString(R.string.delete_device_msg)

        // The check and the later show use the same tag, so a dialog is built only when
        // isDialogAbsent reports none under that tag.
        if (isDialogAbsent(DELETE_DIALOG_TAG)) {
            ConfirmDialog.Builder()
                .setStyle(R.style.App_Dialog_OutlinedButton_PositiveRed)
                .setPositiveButton(R.string.delete_action)
                .setNegativeButton(R.string.cancel_action)
                .setTag(DELETE_DIALOG_TAG)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .build()
                .show(childFragmentManager, DELETE_DIALOG_TAG)
        }
    }

    override fun onEvent(event: PushEvent) {
        super.onEvent(event)

        // Отзыв устройства
        if (event.tag == DELETE_DIALOG_TAG && event.button == DialogResult.OK) {
            viewModel.onRevokeClick()
        }
    }

    companion object {
        /**
         * Ties the dialog shown in showDeleteDialog to the result filtered in onEvent; both must
         * keep using this constant.
         */
        const val DELETE_DIALOG_TAG = "delete_dialog_tag"

        fun newInstance(dssUserItem: DssUserItem, dssDevice: DSSDevice): DeviceInfoFragment =
            DeviceInfoFragment().apply {
                // These keys must match the ones the argument delegates read, or the properties
                // fail on first access.
                arguments = bundleOf(
                    "arg_dss_user" to dssUserItem,
                    "arg_dss_device" to dssDevice
                )
            }
    }
}
