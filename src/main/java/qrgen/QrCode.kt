/*
 * Encodes a text as a QR code with zxing and paints it into an ARGB bitmap. The from method
 * creates an instance, and the with methods set options before bitmap is called.
 */
package qrgen

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * A QR code of a text drawn as a bitmap (black modules on white), made with zxing.
 */
class QrCode private constructor(private val text: String) {
    /**
     * Defaults are the lowest error correction level and a 125 by 125 pixel image.
     */
    private var errorCorrection = ErrorCorrectionLevel.L
    private var width = 125
    private var height = 125

    fun withErrorCorrection(level: ErrorCorrectionLevel) = apply { errorCorrection = level }

    fun withSize(width: Int, height: Int) = apply {
        this.width = width
        this.height = height
    }

    fun bitmap(): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
            mapOf(EncodeHintType.ERROR_CORRECTION to errorCorrection, EncodeHintType.CHARACTER_SET to "UTF-8"))
        // Pixels are filled row by row: index i is column i % width and row i / width. With a
        // width of 125, index 250 is the first pixel of row 2.
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    companion object {
        @JvmStatic
        fun from(text: String) = QrCode(text)
    }
}
