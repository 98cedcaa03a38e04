/*
 * Builds an adapter delegate that draws DSSDevice entries in a list of mixed items, showing the
 * name and a current-device marker. For devices awaiting approval it also shows a hint and an
 * approve button. Click listeners are set once per view holder, while bind refreshes text and
 * visibility for each item.
 */
package deviceslist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import ui.binding.DeviceItemBinding
import ru.zaltevio.mydss.sdk.v2.DSSDevice
import ru.altatro.mydss.v2.R
import app.certificates.isDeviceOfUserAndKey
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.AdapterDelegateViewBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding

fun createDeviceItemDelegate(
    dssUserId: String,
    myDSSKeyId: String,
    onClick: (DSSDevice) -> Unit,
    onApproveClick: () -> Unit
): AdapterDelegate<List<Any>> = adapterDelegateViewBinding(
    { layoutInflater: LayoutInflater, root: ViewGroup -> DeviceItemBinding.inflate(layoutInflater, root, false) },
    { item: Any, _: List<Any>, _: Int -> item is DSSDevice },
    block = fun AdapterDelegateViewBindingViewHolder<DSSDevice, DeviceItemBinding>.() {
        with(binding.root) {
            // item is read when the tap happens, so the listener reports the device bound at that
            // moment.
            setOnClickListener { onClick(item) }
        }

        with(binding.deviceProcessButton) {
            // onApproveClick gets no argument, unlike onClick, which receives the tapped device.
            setOnClickListener { onApproveClick() }
        }

        bind {
            binding.nameText.text = item.deviceName
            binding.currentDeviceText.isVisible = item.isDeviceOfUserAndKey(dssUserId, myDSSKeyId)
            binding.deviceProcessHintText.text =
                HtmlCompat.fromHtml(getString(R.string.process_device_hint), HtmlCompat.FROM_HTML_MODE_LEGACY)
            // The hint and button appear together only for ApproveRequired and are hidden for any
            // other status, so a recycled holder does not keep them.
            val isVisible = item.status == DSSDevice.DSSDeviceStatus.ApproveRequired
            binding.deviceProcessHintText.isVisible = isVisible
            binding.deviceProcessButton.isVisible = isVisible
        }
    },
    layoutInflater = { parent: ViewGroup -> LayoutInflater.from(parent.context) }
)
