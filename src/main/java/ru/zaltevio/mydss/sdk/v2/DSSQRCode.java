package ru.zaltevio.mydss.sdk.v2;

/**
 * A QR code of the DSS service (MyDss.analyzeQR): Kinit, verification or new device.
 */
public interface DSSQRCode {
    /**
     * @return whether the code's content was read completely
     */
    boolean isCorrect();
}
