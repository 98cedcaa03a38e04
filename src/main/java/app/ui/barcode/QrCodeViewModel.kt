/*
 * Encodes the user's DSS id and service URL as a JSON string into a square QR bitmap and publishes
 * it through LiveData for the fragment.
 */
package app.ui.barcode

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import app.lantavel.DssUserItem
import app.ui2.BaseViewModel
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import org.json.JSONObject
import qrgen.QrCode

class QrCodeViewModel(private val dssUserItem: DssUserItem) : BaseViewModel() {

    private val qrBitmapLiveData = MutableLiveData<Bitmap>()

    fun generateQrCode(size: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("uid", dssUserItem.user.getDSSUserId())
        jsonObject.put("serviceURL", dssUserItem.user.getServiceUrl())

        // Level L adds the least redundancy, so the same payload needs the fewest modules.
        val qrCodeBitmap = QrCode.from(jsonObject.toString())
            .withErrorCorrection(ErrorCorrectionLevel.L) // error correction L|M|Q|H
            .withSize(size, size) // width, height
            .bitmap()

        // setValue needs the main thread, which holds here because the fragment calls this from a
        // layout callback.
        qrBitmapLiveData.setValue(qrCodeBitmap)
    }

    val qrBitmap: MutableLiveData<Bitmap>
        get() = qrBitmapLiveData
}
