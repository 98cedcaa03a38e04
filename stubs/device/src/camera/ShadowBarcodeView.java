// Stand-in for the phone's camera under Robolectric (see ShadowCameraPreview): the scanning view decodes the frame in
// front of the camera with zxing while its preview runs and scanning is on, and hands each code it finds to the
// scanner's callback on the main thread, as the camera's decoder thread does.
package camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BarcodeView.class)
public class ShadowBarcodeView extends ShadowCameraPreview {
    private BarcodeCallback callback;

    @Implementation
    protected void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
        previewStarted();
    }

    @Implementation
    protected void stopDecoding() {
        callback = null;
    }

    @Implementation
    @Override
    protected void pause() {
        super.pause();
    }

    @Override
    protected void previewStarted() {
        Bitmap picture = frame;
        BarcodeCallback target = callback;
        if (!previewing || target == null || picture == null) {
            return;
        }
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)));
        try {
            Result result;
            try {
                result = new MultiFormatReader().decode(image);
            } catch (NotFoundException e) {
                // One still picture, where a camera would give the decoder frame after frame: read as the bare code
                result = new MultiFormatReader().decode(image, java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE));
            }
            Result found = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (previewing && callback == target) {
                    target.barcodeResult(new BarcodeResult(found, null));
                }
            });
        } catch (NotFoundException e) {
            // No code in the picture: the scanner keeps looking.
        }
    }
}
