/*
 * Holds a user's device list, a loading state and a QR bitmap in LiveData for the screen to
 * observe. loadDevices fetches the list through DSSDevicesManager, setting Start first and then
 * either Success with the list or an Error. startApproval posts Start and processes an awaiting
 * device, and a successful approval reloads the list through loadDevices. A sticky update event
 * also triggers a reload, and generateQrCode turns the user's id and service URL into a square QR
 * bitmap.
 */
package devices

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import app.certificates.isIgnorableNetworkError
import app.certificates.isRecoverableError
import app.lantavel.DssUserItem
import app.ui2.BaseViewModel
import app.ui2.ConsumableEvent
import app.ui2.DownloadState
import app.ui2.Failure
import app.ui2.ResourceManager
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import dsseventmodel.UpdateDevicesScreenEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import qrgen.QrCode
import ru.zaltevio.mydss.sdk.v2.DSSDevice
import ru.zaltevio.mydss.sdk.v2.DSSDevicesManager
import ru.zaltevio.mydss.sdk.v2.utils.DSSDeviceApprovalCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSDevicesNetworkCallback
import ru.zaltevio.mydss.sdk.v2.utils.DSSError
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError
import ru.altatro.mydss.v2.R

class DevicesViewModel(private val dssUserItem: DssUserItem, private val resourceManager: ResourceManager) : BaseViewModel() {
    private val devicesData = MutableLiveData<List<DSSDevice>>()
    private val screenState = MutableLiveData<ConsumableEvent<DownloadState>>()
    private val qrBitmap = MutableLiveData<Bitmap>()

    val devices: MutableLiveData<List<DSSDevice>>
        get() = devicesData

    fun loadDevices() {
        // setValue is only allowed on the main thread, so this method and the SDK callbacks below
        // must run there.
        screenState.setValue(ConsumableEvent(DownloadState.Start))

        DSSDevicesManager.listDevices(dssUserItem.user, object : DSSDevicesNetworkCallback {
            override fun success(devices: Array<out DSSDevice>) {
                // Success is set before the list, so a screenState observer runs before devices
                // holds the new list.
                screenState.setValue(ConsumableEvent(DownloadState.Success))
                devicesData.setValue(devices.toList())
            }

            override fun error(error: DSSNetworkError) {
                screenState.setValue(ConsumableEvent(DownloadState.Error(Failure.DssSdkFailure(error.message, error.isIgnorableNetworkError()))))
            }
        })
    }

    fun startApproval() {
        // Reads the current user; the result is not used
        dssUserItem.user
        postState(DownloadState.Start)
        processDevice()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun handleUpdateDevicesScreenEvent(event: UpdateDevicesScreenEvent) {
        // Removing the sticky event stops EventBus from delivering it again to later subscribers,
        // so one posted event causes one reload here.
        EventBus.getDefault().removeStickyEvent(event)
        loadDevices()
    }

    fun generateQrCode() {
        val json = JSONObject().apply {
            put("uid", dssUserItem.user.dssUserId)
            put("serviceURL", dssUserItem.user.serviceUrl)
        }.toString()

        // getDimension gives pixels as a float, and toInt drops the fraction; the same value is
        // used for both width and height.
        val size = resourceManager.context.resources.getDimension(R.dimen.img_qr_code_size).toInt()

        // QR level L has the least error correction, so the JSON needs the smallest code version.
        val qr = QrCode.from(json)
            .withErrorCorrection(ErrorCorrectionLevel.L)
            .withSize(size, size)
            .bitmap()

        qrBitmap.setValue(qr)
    }

    fun getQrBitmap() = qrBitmap
    fun getScreenState() = screenState

    /**
     * Called only from startApproval after Start is posted; every approval action counts as
     * success and ends in a full reload of the list.
     */
    private fun processDevice() {
        DSSDevicesManager.processAwaitingDevice(dssUserItem.user, object : DSSDeviceApprovalCallback {
            override fun success(action: DSSDevicesManager.Action) {
                loadDevices()
            }

            override fun error(error: DSSError) {
                postState(DownloadState.Error(Failure.DssSdkFailure(error.message, error.isRecoverableError())))
            }

            override fun error(error: DSSNetworkError) {
                // Network error type 27 is reported as SDK error 29
                if (error.type == 27) {
                    // A new SDK error is built from the code, so its message and its
                    // isRecoverableError flag replace those of the network error.
                    DSSError(29).also {
                        postState(DownloadState.Error(Failure.DssSdkFailure(it.message, it.isRecoverableError())))
                    }
                } else {
                    postState(DownloadState.Error(Failure.DssSdkFailure(error.message, error.isIgnorableNetworkError())))
                }
            }
        })
    }
}
