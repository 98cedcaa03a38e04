/*
 * Shows one account's devices and the QR code used to bind another device to that account. The
 * account comes from the fragment arguments and is also passed to the view model. The view model
 * fills the device list, the QR bitmap and a one-shot screen state, and this fragment observes all
 * three. The view model is registered on the EventBus only between onStart and onStop.
 */
package devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.certificates.LazyValueProperty
import app.certificates.LiveDataBinder
import app.lantavel.DssUserItem
import app.navigation.FragmentScreen
import app.scan.DeviceInfoScreen
import app.ui.barcode.BarcodeFragment
import app.ui2.BaseFragment
import app.ui2.DownloadState
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import deviceslist.createDeviceItemDelegate
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ru.altatro.mydss.v2.R
import ui.binding.DevicesBinding

/**
 * The account's devices: this phone marked, a waiting device with its approve button, the QR code that binds
 * another device (tapped: full screen), pull to refresh.
 */
class DevicesFragment : BaseFragment<DevicesBinding>(R.layout.fragment_devices) {

    /**
     * Read on first use; if the argument is missing, the cast fails.
     */
    private val dssUserItem: DssUserItem by LazyValueProperty { thisRef: Fragment ->
        thisRef.arguments?.get(ARG_DSS_USER) as DssUserItem
    }

    override val viewModel: DevicesViewModel by viewModel { parametersOf(dssUserItem) }

    /**
     * Lazy because its delegate needs dssUserItem, and newInstance sets the arguments only after
     * the constructor has run.
     */
    private val adapter by lazy {
        ListDelegationAdapter<List<Any>>(
            createDeviceItemDelegate(dssUserItem.user.getDSSUserId(), dssUserItem.user.getMyDSSKeyID(),
                { router.navigateTo(DeviceInfoScreen(dssUserItem, it)) }, { viewModel.startApproval() })
        )
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): DevicesBinding =
        DevicesBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener { navigateBack() }
        binding.rvDevices.layoutManager = LinearLayoutManager(requireContext())
        binding.rvDevices.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { viewModel.loadDevices() }
        binding.ivQrCode.setOnClickListener {
            router.navigateTo(FragmentScreen(fragmentCreator = { BarcodeFragment.newInstance(dssUserItem) }))
        }
        LiveDataBinder.observeNonNull(this, viewModel.devices) {
            adapter.items = it
            adapter.notifyDataSetChanged()
        }
        LiveDataBinder.observeNonNull(this, viewModel.getQrBitmap(), binding.ivQrCode::setImageBitmap)
        LiveDataBinder.observeEvent(this, viewModel.getScreenState()) { state ->
            binding.layoutProgress.isVisible = state is DownloadState.Start && !binding.swipeRefresh.isRefreshing
            if (state !is DownloadState.Start) binding.swipeRefresh.isRefreshing = false
            handleState(state)
        }
        // Both calls run on every view creation, including after returning from another screen.
        viewModel.generateQrCode()
        viewModel.loadDevices()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(viewModel)
    }

    override fun onStop() {
        // Unregistered before super.onStop, mirroring the registration that follows super.onStart.
        EventBus.getDefault().unregister(viewModel)
        super.onStop()
    }

    override fun onRetryRequested() = viewModel.loadDevices()

    companion object {
        private const val ARG_DSS_USER = "arg_dss_user"

        // The item goes into the arguments, so it survives recreation and is read back by
        // dssUserItem.
        fun newInstance(dssUserItem: DssUserItem) = DevicesFragment().apply {
            arguments = bundleOf(ARG_DSS_USER to dssUserItem)
        }
    }
}
