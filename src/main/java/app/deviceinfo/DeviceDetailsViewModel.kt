/*
 * Shows one device's details and deletes it on request. The info rows are built once, when the
 * view model is made, from the device passed in. The delete call reports back through the SDK
 * callback, which drives the download state and the navigation.
 */
package app.deviceinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import adapter.InfoItem
import app.certificates.getDeviceStatusText
import app.certificates.isIgnorableNetworkError
import app.lantavel.DssUserItem
import app.navigation.Router
import app.ui2.BaseViewModel
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.ResourceManager
import dsseventmodel.UpdateDevicesScreenEvent
import org.greenrobot.eventbus.EventBus
import ru.altatro.mydss.v2.R
import ru.zaltevio.mydss.sdk.v2.DSSDevice
import ru.zaltevio.mydss.sdk.v2.DSSDevicesManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError

/**
 * One device of the account: its state and key id, and its deletion. A deleted device asks the devices list to
 * load again and the screen goes back.
 */
class DeviceDetailsViewModel(
    private val handle: SavedStateHandle,
    private val dssUserItem: DssUserItem,
    private val dssDevice: DSSDevice,
    private val resourceManager: ResourceManager,
    private val router: Router
) : BaseViewModel() {

    /**
     * The status is turned into a string resource id before lookup, and the key id row shows the
     * device's value as it is.
     */
    val items = MutableLiveData<List<Any>>(listOf(
        InfoItem(R.string.device_info_status, resourceManager.getString2(dssDevice.status.getDeviceStatusText())),
        InfoItem(R.string.device_info_kid, dssDevice.myDssKeyId)
    ))

    fun onRevokeClick() {
        postState(DownloadState.Start)
        DSSDevicesManager.deleteDevice(dssUserItem.user, dssDevice, object : DSSNetworkCallback {
            override fun success() {
                // The event is sticky, so a devices screen that subscribes later still receives
                // it. It is posted before the stack is cleared.
                EventBus.getDefault().postSticky(UpdateDevicesScreenEvent())
                postState(DownloadState.Success)
                router.clearStack()
            }

            override fun error(error: DSSNetworkError) {
                postState(DownloadState.Error(Failure.DssSdkFailure(error.message, error.isIgnorableNetworkError())))
            }
        })
    }
}
