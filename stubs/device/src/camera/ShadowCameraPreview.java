// Stand-in for the phone's camera under Robolectric (a device, not rebuilt): a Robolectric shadow of the scanner's
// camera preview (zxing-android-embedded). Name it in @Config(shadows = ...) together with ShadowBarcodeView. No camera
// is opened; the preview "shows" the picture in front of the camera (frame, set by a test), and a scanning view decodes
// it with zxing as it would decode the camera's frames.
package camera;

import android.graphics.Bitmap;

import com.journeyapps.barcodescanner.CameraPreview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(CameraPreview.class)
public class ShadowCameraPreview extends ShadowViewGroup {
    /** The picture in front of the camera; null: nothing to see. */
    public static volatile Bitmap frame;

    protected boolean previewing;

    @Implementation
    protected void resume() {
        previewing = true;
        previewStarted();
    }

    @Implementation
    protected void pause() {
        previewing = false;
    }

    /** The preview shows frames: a scanning view starts decoding them. */
    protected void previewStarted() {
    }
}
