package deviceslist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import ui.binding.DeviceItemBinding
import ru.zaltevio.mydss.sdk.v2.DSSDevice
import ru.altatro.mydss.v2.R
import utils.isDeviceOfUserAndKey

/**
 * Builds a list delegate that only accepts DSSDevice items. The user and key ids decide which row
 * is marked as this user's own device.
 */
fun createDeviceItemDelegate(
    dssUserId: String,
    myDSSKeyId: String,
    onClick: (DSSDevice) -> Unit,
    onApproveClick: () -> Unit
): l8.c_2<List<Any>> = m8.b_2(
    { layoutInflater: LayoutInflater, root: ViewGroup -> DeviceItemBinding.inflate(layoutInflater, root, false) },
    { item: Any, _: List<Any>, _: Int -> item is DSSDevice },
    fun m8.a_2<DSSDevice, DeviceItemBinding>.() {
        with(G().root) {
            setOnClickListener { onClick(I()) }
        }

        with(G().btnDeviceProcess) {
            setOnClickListener { onApproveClick() }
        }

        F {
            G().nameText.text = I().deviceName
            G().tvCurrentDevice.isVisible = I().isDeviceOfUserAndKey(dssUserId, myDSSKeyId)
            G().tvDeviceProcessHint.text =
                HtmlCompat.fromHtml(J(R.string.process_device_hint), HtmlCompat.FROM_HTML_MODE_LEGACY)
            // The hint and the approve button are shown together, and only for ApproveRequired.
            // Every other status hides both.
            val isVisible = I().status == DSSDevice.DSSDeviceStatus.ApproveRequired
            G().tvDeviceProcessHint.isVisible = isVisible
            G().btnDeviceProcess.isVisible = isVisible
        }
    },
    { parent: ViewGroup -> LayoutInflater.from(parent.context) }
)
