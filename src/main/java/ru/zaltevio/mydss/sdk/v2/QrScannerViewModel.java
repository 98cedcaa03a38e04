/*
 * Base view model for screens that read a QR code, either from the camera or from an image the
 * user picks. initialize records the front and back camera ids once the parent initialization
 * succeeds. analyzeImage decodes a chosen image on a new thread, reports progress through the
 * messages LiveData and the state codes -23 and -24, and hands any decoded text to analyzeQR on
 * the main thread. analyzeQR normalizes the text and parses it with MyDss.analyzeQR. It then
 * either closes with an error or passes the parsed code to the subclass's checkRecognizedQR.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.google.zxing.common.HybridBinarizer;

import com.google.zxing.NotFoundException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

abstract class QrScannerViewModel extends __ui_viewmodels_DSSViewModelWithUser {
    /**
     * Each stays null when no camera with that facing is found or detection fails.
     */
    private String frontCameraId, backCameraId;
    private MutableLiveData<String> messages;

    /**
     * Runs on the worker thread started by analyzeImage, so every UI update goes through postValue
     * or a main-looper Handler. State -23 is posted before reading the image, and -24 is posted on
     * each failure path that finishes its pause.
     */
    private void decodeQrFromImage(ContentResolver contentResolver, Uri data) {
        try {
            postState(-23);
            Bitmap sourceBitmap;
            try (InputStream inputStream = contentResolver.openInputStream(data)) {
                sourceBitmap = BitmapFactory.decodeStream(inputStream);
            }
            // decodeStream returns null when the data is not a decodable image. The error message
            // stays for 1.3 seconds before the focus prompt replaces it. If that sleep is
            // interrupted, the method returns without posting -24.
            if (sourceBitmap == null) {
                getMessages().postValue(getString(R.string.dsssdk_error_file_is_not_image));
                try {
                    Thread.sleep(1300);
                    getMessages().postValue(getString(R.string.dsssdk_message_focus_camera));
                    postState(-24);
                    return;
                } catch (InterruptedException e) {
                    return;
                }
            }
            getMessages().postValue(getString(R.string.dsssdk_message_analysing_image));
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            int[] pixelArray = new int[width * height];
            // The pixels are copied into an int array so the bitmap can be recycled at once. The
            // array holds width*height entries, for example 4,000,000 for a 2000x2000 image.
            sourceBitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);
            sourceBitmap.recycle();

            String result = null;
            // The first pass looks for QR codes only, with default effort.
            try {
                AppLogger.logInfo("DSSViewModelWithScanner", "Image bitmap is ready, setting up QR recognizer");
                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixelArray);
                Map<DecodeHintType, Object> hintMap = new HashMap<>();
                List<BarcodeFormat> barcodeFormats = new ArrayList<>(1);
                barcodeFormats.add(BarcodeFormat.QR_CODE);
                hintMap.put(DecodeHintType.POSSIBLE_FORMATS, barcodeFormats);
                MultiFormatReader reader = new MultiFormatReader();
                reader.setHints(hintMap);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                AppLogger.logInfo("DSSViewModelWithScanner", "QR recognizer is set up, trying to decode QR-code");
                result = reader.decode(binaryBitmap).getText();
            } catch (NotFoundException e) {
                AppLogger.logWarnException("DSSViewModelWithScanner", "Failed to decode QR, retrying", e);
                // The second pass widens to every barcode format with TRY_HARDER and PURE_BARCODE,
                // so a non-QR barcode can also produce a result here.
                try {
                    RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixelArray);
                    Map<DecodeHintType, Object> hintMap = new HashMap<>();
                    hintMap.put(DecodeHintType.TRY_HARDER, true);
                    hintMap.put(DecodeHintType.PURE_BARCODE, true);
                    hintMap.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
                    MultiFormatReader reader = new MultiFormatReader();
                    reader.setHints(hintMap);
                    result = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                } catch (NotFoundException e1) {
                    AppLogger.logWarnException("DSSViewModelWithScanner", "Failed to decode QR twice, quitting", e1);
                }
            }

            // The lambda needs an effectively final copy. Posting to the main looper makes
            // analyzeQR run on the main thread.
            if (result != null) {
                String finalResult = result;
                new Handler(Looper.getMainLooper()).post(() -> onQrCodeRecognized(finalResult));
                return;
            }
            getMessages().postValue(getString(R.string.dsssdk_error_qr_not_recognized));
            // An interruption here is swallowed, and state -24 is then not posted.
            try {
                Thread.sleep(1300);
                getMessages().postValue(getString(R.string.dsssdk_message_focus_camera));
                postState(-24);
            } catch (InterruptedException e) {
            }
        } catch (Exception e) {
            // Any other failure, such as a URI that cannot be opened, skips the pause and restores
            // the camera prompt with state -24 at once.
            AppLogger.logErrorException("DSSViewModelWithScanner", "Caught exception while parsing image from gallery", e);
            getMessages().postValue(getString(R.string.dsssdk_message_focus_camera));
            postState(-24);
        }
    }

    private void onQrCodeRecognized(String rawQr) {
        analyzeQR(rawQr);
    }

    /**
     * Walks every camera id and keeps the last front lens and the last back lens it sees; other
     * facings are ignored. An exception stops the walk, and the ids found before it are kept.
     */
    private void detectCameras() {
        try {
            CameraManager managerCompat = getContext().getSystemService(CameraManager.class);
            String[] devices = managerCompat.getCameraIdList();
            for (String s : devices) {
                CameraCharacteristics characteristics = managerCompat.getCameraCharacteristics(s);
                int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                switch (facing) {
                    case CameraCharacteristics.LENS_FACING_FRONT:
                        frontCameraId = s;
                        break;
                    case CameraCharacteristics.LENS_FACING_BACK:
                        backCameraId = s;
                        break;
                }
            }
        } catch (CameraAccessException cae) {
            AppLogger.logErrorException("DSSViewModelWithScanner","Failed to check available cameras", cae);
        } catch (Exception e) {
            AppLogger.logErrorException("DSSViewModelWithScanner","Unexpected exception when detecting available cameras", e);

        }
    }

    /**
     * Returns at once, because each call starts a new plain Thread that does the decoding.
     */
    public void analyzeImage(ContentResolver contentResolver, Uri imageUri) {
        if (imageUri == null) {
            getMessages().postValue(getString(R.string.dsssdk_error_cannot_access_image));
            return;
        }
        new Thread(() -> decodeQrFromImage(contentResolver, imageUri)).start();
    }

    protected void analyzeQR(String rawQr) {
        AppLogger.logDebug("DSSViewModelWithScanner", "Checking QR " + rawQr);
        // A payload that starts with a quote has its first and last characters dropped and every
        // backslash removed, so "ab\c" in quotes becomes abc. Unquoted text is passed unchanged.
        // rawQr must be non-null.
        DSSQRCode qr = MyDss.analyzeQR(rawQr.startsWith("\"") ? rawQr.substring(1,rawQr.length() - 1).replaceAll("\\\\", ""): rawQr);
        AppLogger.logInfo("DSSViewModelWithScanner", "Got QR code type: " + (qr == null ? "null" : qr.getClass().getSimpleName()));
        // A null from the parser gives error 33 carrying the raw text, and a parsed but incorrect
        // code gives error 18.
        if (qr == null) {
            closeWithError(new DSSError(33, rawQr));
        }
        else if (!qr.isCorrect()) {
            closeWithError(new DSSError(18));
        }
        else {
            checkRecognizedQR(qr);
        }
    }

    protected abstract void checkRecognizedQR(DSSQRCode qrCode);

    protected String getBackCameraId() {
        return backCameraId;
    }

    protected String getFrontCameraId() {
        return frontCameraId;
    }

    @Override
    protected boolean initialize(Intent argument) {
        // Camera detection runs only after the parent initialization succeeds, and it does not
        // affect the returned value.
        if (super.initialize(argument)) {
            detectCameras();
            return true;
        }
        return false;
    }

    public void permissionNotGranted() {
        // Resets state to -1, cancels pending tasks and calls onWorkInterrupted before reporting
        // error 48. The coordinator then receives the error either as an approve-request error or
        // as a plain finish, depending on isResultDeliveredAsApproveRequest.
        AppLogger.logInfo("DSSViewModelWithScanner", "Permission not granted. Work interrupted, clearing state");
        setState(-1);
        cancelAllTasks();
        onWorkInterrupted();
        DSSError error = new DSSError(48);
        if (isResultDeliveredAsApproveRequest()) {
            __ui_Coordinator.getInstance().deliverApproveRequestError(new DSSOperationsManager.ApproveRequest.Builder().build(error));
        } else {
            __ui_Coordinator.getInstance().finishWithError(error);
        }
    }

    /**
     * Created on first use and reused afterwards; worker-thread callers update it through
     * postValue.
     */
    MutableLiveData<String> getMessages() {
        if (messages == null) {
            messages = new MutableLiveData<>();
        }
        return messages;
    }
}
