package ru.zaltevio.mydss.sdk.v2.core;

import android.util.Log;

/**
 * Wrapper to access native functions of the libdsswrapper.so and libpkcs11ecpwrapper.so libraries
 */
@SuppressWarnings("UnusedDeclaration")
public final class DSSNativeLibraryWrapper {

    /**
     * Status values returned by the native calls, kept apart from the DSSError type codes, which
     * are a separate numbering.
     */
    public static final int ERROR_INVALID_PASSWORD = 6;
    public static final int ERROR_NOT_EXPORTABLE_KEY = 0xF1;
    public static final int CALG_AES_128_CMAC = 0x8014;
    /**
     * As an int literal this hex value has the sign bit set, so the stored constant is negative
     * (-2146861052), and widening it to long keeps the sign.
     */
    public static final int CALG_HMAC_SHA1 = 0x80098004;
    public static final int CALG_GR3411_2012_256_HMAC = 0x8034;

    /**
     * Load native libraries, which perform cryptographic operations.
     *
     * @return true, if the required libraries are successfully loaded (libroot is optional). Otherwise - false.
     */
    public static boolean loadLibraries() {
        // Both wrapper libraries are required; if either load throws, the method returns false and
        // libroot is never attempted. A library loaded before the failure stays loaded, because
        // the JVM offers no unload.
        try {
            System.loadLibrary("dsswrapper");
            System.loadLibrary("pkcs11ecpwrapper");
            Log.i("DSSMobileLibraryWrapper", "Native libraries have been loaded");
            // libroot is optional: its failure is only logged, the method still returns true, and
            // rootLoaded stays false.
            try {
                System.loadLibrary("root");
                // The only place rootLoaded becomes true, so it reflects a successful libroot load
                // in this process.
                rootLoaded = true;
            } catch (Throwable e) {
                Log.w("DSSMobileLibraryWrapper", "libroot was not loaded");
            }
            return true;
        }catch (Throwable e) {
            Log.e("DSSMobileLibraryWrapper", "Cannot load native library", e);
            return false;
        }
    }

    /**
     * Get library version string in format [majorVersion.minorVersion.build].
     *
     * @return version string of the native wrapper
     */
    public static String getVersion() {
        // The version is a fixed Java string and is not read from the loaded native libraries, so
        // it stays the same whether or not loadLibraries succeeded.
        return "2.1.616";
    }

    /**
     * Initialize ECP module.
     *
     * @param ecpID receives the initialized module ID.
     */
    public static native int initPkcs11ecp(long[] ecpID);

    /**
     * Free ECP module.
     *
     * @param ecpID ID of the module to free.
     */
    public static native int freePkcs11ecp(long ecpID);

    /**
     * Check whether a container exists in a slot.
     */
    public static native int isContainerExists(String containerID, int slotID, String pin);

    /**
     * Create a key in a container.
     */
    public static native String createKey(String containerID, int slotID, boolean isIncludeMicrosoft, String mask, String pin1, String pin2, String pinLabel, int[] errorCode);

    /**
     * Change PIN-code for container
     */
    public static native int changePin(String newPin, int slotId, String pinLabel, String containerName, String oldPin);

    /**
     * Open a container.
     */
    public static native int openContainer(String containerName, int slot, String pinLabel, String createPin, long[] ecpID);

    /**
     * Free a native handle.
     */
    public static native int freeHandle(long ecpID);

    /**
     * Set level of native logging.
     */
    public static native void setLogLevel(int logLevel);

    /**
     * Enable or disable native debug messages.
     */
    public static native int setLogDebugMessages(boolean enabled);

    /**
     * Get transport key.
     */
    public static native int getTransportKey(long[] ecpID);

    /**
     * Returns the result as a byte array; the int[] argument follows the same pattern as the other
     * errorCode parameters in this class.
     */
    public static native byte[] createVKO(String acsAddr, int acsPort, String snils, String phone, byte[] clientPublicKey, int clientKeyID, byte[] serverPublicKey, int serverKeyID, int securityControlState, int[] errorCode);

    /**
     * Export a key.
     */
    public static native byte[] exportKey(long ecpID, byte[] acdsAddr, int acdsPort, byte[] sntl, int keyID, int keyIdToWrap, byte[] KETTypeBlobs, int[] errorCode);

    /**
     * Import an encrypted key.
     */
    public static native int importEncryptedKey(byte[] blob, int receiverKeyId, byte[] pin, byte[] containerName, int senderKeyID, long[] errorCode, byte[] wrapFormat);

    /**
     * Wait for a slot event.
     */
    public static native int waitForSlotEvent(long ecpID);

    /**
     * Decrypt an encrypted key.
     */
    public static native byte[] decryptEncryptedKey(long ecpID, byte[] pin, int containerNumber, byte[] containerName, int decryptionKeyID, int[] errorCode);

    /**
     * Decrypt an XML document.
     *
     * @return decrypted document
     */
    public static native byte[] decryptXml(long ecpID, long containerHandle, int digestAlgID, byte[] xmlToDecrypt, int decryptKeyID, byte[] decryptionAlgo, int errorCode, int[] nativeErrorCode);

    /**
     * Sign a CMS message.
     *
     * @return signed document
     */
    public static native byte[] signCms(long ecpID, long containerHandle, boolean useIntermediateCerts, byte[] cmsMessage, int cryptMessageOptionFlag, int[] errorCode);

    /**
     * Decrypt a CMS message.
     *
     * @return decrypted document
     */
    public static native byte[] decryptCms(long ecpID, long containerHandle, byte[] cmsMessage, int decryptKeyID, int[] errorCode);

    /**
     * Sign data.
     */
    public static native byte[] sign(int hashAlg, long containerHandle, boolean includeCert, byte[] dataToSign, int cryptMessageOptionFlag, int[] errorCode);

    /**
     * Generate HMAC
     */
    public static native int generateHMAC(long containerID, byte[] containerName, int slotId, int algID, byte[] data);

    /**
     * Get certificate from storage
     */
    public static native byte[] getCertificate(String containerID, int containerType, String containerName, String pinLabel, int[] errorCode);

    /**
     * Install a certificate into a container
     */
    public static native int installCertificate(String containerID, int containerType, String containerName, String pinLabel, byte[] certificate, int certificateLength);

    /**
     * Deletes keypair on device
     */
    public static native int deleteKeyPair(String containerID, int containerType, String containerName);

    /**
     * Import a private key from PFX (pkcs#12).
     */
    public static native String importPFX(String containerID, String password, boolean useMD5, byte[] p12, byte[] transportKey, int transportKeyID, long container, int[] errorCode, int[] nativeErrorCode);

    /**
     * Get public key info from private key container.
     */
    public static native byte[] getPublicKeyInfo(long ecpID, int[] errorCode);

    /**
     * Exports private key to PFX (pkcs#12)
     */
    public static native byte[] exportPFX(String containerName, int slot, String pinLabel, String createPin, byte[] transportKey, long containerID, int[] errorCode);

    /**
     * Add entropy to crypto provider
     */
    public static native int addEntropy(byte[] entropyBuffer);

    /**
     * Check the device for root access
     */
    public static native int checkForRoot(Object[] package_root_ru_zaltevio_mdsdk);

    /**
     * Generate and return nonce
     */
    public static native int genNonce(byte[] nonce);

    /**
     * List keys in the device
     */
    public static native String[] listKeys(String containerName, int slotID, int[] errorCode);

    /**
     * Sign certificate request
     */
    public static native byte[] signCertificateRequest(String containerName, int slotID, String pinLabel, String containerID, byte[] certificateRequest, int hContainer, int[] errorCode);

    /**
     * hContainer is an int here, while closeContainer and other container calls take the handle as
     * a long.
     */
    public static native byte[] encryptData(byte[] plainTextData, int externalKeyID, byte[] externalKeyFormat, int hContainer, int[] errorCode);

    /**
     * Takes a container name and slot rather than an open handle, unlike encryptData.
     */
    public static native byte[] decryptData(byte[] encryptedData, int syncTokenKeyID, byte[] containerName, int slotId, int[] errorCode);

    /**
     * Close CPContainer
     */
    public static native void closeContainer(long ecpID, long hContainer);

    /**
     * Set when libroot has been loaded.
     */
    @SuppressWarnings("unused")
    protected static boolean rootLoaded;
}
