/*
 * Static helpers for SHA-256 and GOST hashing, GOST HMAC, and fixed-byte block padding. None of
 * the hash or HMAC helpers throws when the algorithm or key fails: each one logs the error and
 * returns null, so callers must check for null. padToBlockSize and removePadding form a pair
 * around the shared pad byte. padToBlockSize fills the tail up to a block boundary, and
 * removePadding strips trailing copies of that byte down to a floor length. base64Sha256 chains
 * sha256 with Android Base64.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

final class CryptoHelper {

    /**
     * Hashes the string's bytes in the platform default charset. Only NoSuchAlgorithmException is
     * caught, so a null string throws NullPointerException to the caller.
     */
    static byte[] sha256OfString(String string) {

        byte[] passwordSha256 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            passwordSha256 = md.digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logErrorException(
                    CryptoHelper.class.getSimpleName(),
                    "Cannot calculate SHA-256 checksum for password",
                    e
            );
        }

        return passwordSha256;
    }

    static byte[] gostDigest(byte[] data) {

        byte[] digest = null;
        try {
            // The GOST R 34.11-2012 256-bit name must be supplied by an installed security
            // provider. Otherwise the failure is logged and null is returned.
            MessageDigest md = MessageDigest.getInstance("GOST3411_2012_256");
            md.reset();
            digest = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logErrorException(
                    CryptoHelper.class.getSimpleName(),
                    "Cannot calculate digest with GOST 43.11 algorithm",
                    e
            );
        }

        return digest;
    }

    /**
     * Shared by padToBlockSize and removePadding: removePadding strips exactly this byte, so both
     * must agree on it.
     */
    private static final byte padByte = (byte) 0x0b;

    /**
     * Rounds the length up to the next multiple of blockLength and fills the gap with padByte.
     * Example: 20 bytes with block 32 gives 32 bytes, ending in 12 pad bytes. A length already on
     * a boundary, including an empty array, gets no padding. A blockLength of 0 throws
     * ArithmeticException from the modulo.
     */
    static byte[] padToBlockSize(byte[] rawMessage, int blockLength) {
        int encodedMessageLength = rawMessage.length;
        while (encodedMessageLength % blockLength != 0)
            ++encodedMessageLength;
        byte[] messageBytes = new byte[encodedMessageLength];
        // Filling first and then copying the message over leaves pad bytes only in the tail.
        Arrays.fill(messageBytes, padByte);
        System.arraycopy(rawMessage, 0, messageBytes, 0, rawMessage.length);
        return messageBytes;
    }

    /**
     * Every exception is caught, including an invalid key during init, so any failure yields null.
     */
    static byte[] hmacGost(byte[] hmacKey, byte[] hmacMessage) {

        byte[] hmac = null;
        try {
            Mac mac = Mac.getInstance("HMAC_GOSTR3411_2012_256");
            // The raw key bytes are wrapped under the GOST28147 algorithm name that the HMAC init
            // expects.
            SecretKey key = new SecretKeySpec(hmacKey, "GOST28147");
            mac.init(key);
            hmac = mac.doFinal(hmacMessage);
        } catch (Exception e) {
            AppLogger.logErrorException(
                    CryptoHelper.class.getSimpleName(),
                    "Failed to generate HMAC",
                    e
            );
        }

        return hmac;
    }

    /**
     * Unlike sha256OfString this catches every Exception, so a null data array fails inside the
     * try and returns null.
     */
    static byte[] sha256(byte[] data) {

        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            hash = digest.digest();
        } catch (Exception e) {
            AppLogger.logErrorException(
                    CryptoHelper.class.getSimpleName(),
                    "Caught exception calculating hash",
                    e
            );
        }

        return hash;
    }


    /**
     * Walks back from the end while bytes equal padByte, never going below max(0, minLength).
     * Example: 32 bytes ending in 12 pad bytes with minLength 0 gives 20 bytes. If real data ends
     * in padByte it is stripped too unless minLength keeps it, so callers pass the known plain
     * length.
     */
    static byte[] removePadding(byte[] paddedData, int minLength) {
        // Find out the length which equals the length of data before padding
        int lengthWithoutPadding = paddedData.length;
        while (lengthWithoutPadding > Math.max(0, minLength)
                && paddedData[lengthWithoutPadding-1] == padByte) {
            --lengthWithoutPadding;
        }

        // Copy data before padding to a new array
        byte dataWOutPadding[] = new byte[lengthWithoutPadding];
        System.arraycopy(
                paddedData,
                0,
                dataWOutPadding,
                0,
                lengthWithoutPadding
        );

        return dataWOutPadding;
    }

    /**
     * Base64.DEFAULT adds line breaks, so the 32-byte hash becomes 44 characters plus a trailing
     * newline. A null hash makes encodeToString throw, which is caught and returns null.
     */
    static String base64Sha256(byte[] data) {

        String sha256 = null;
        try {
            sha256 = Base64.encodeToString(sha256(data), Base64.DEFAULT);
        } catch (Exception e) {
            AppLogger.logErrorException(
                    CryptoHelper.class.getSimpleName(),
                    "Caught exception calculating hash",
                    e
            );
        }
        return sha256;
    }
}
