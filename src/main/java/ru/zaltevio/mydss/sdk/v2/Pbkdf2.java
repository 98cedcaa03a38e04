/*
 * Derives a key of dkLen bytes with the PBKDF2 construction, using CryptoHelper.hmacGost as the
 * pseudo-random function and treating its output as 32 bytes. deriveKey splits the key into
 * 32-byte blocks and fills each one from computeBlock. computeBlock chains c HMAC rounds and XORs
 * them together.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.Arrays;

class Pbkdf2 {

    private static final String TAG = "PBKDF2Implementation";

    /**
     * Appends i to the salt as a 4-byte big-endian integer, so i = 1 adds 00 00 00 01. It computes
     * U1 = HMAC(password, salt||i), then each Uj = HMAC(password, Uj-1), XORing every Uj into the
     * result. A c of 1 or less returns U1 alone.
     */
    private static byte[] computeBlock(byte[] password, byte[] salt, int c,int i){
        byte[] saltWithIndex = new byte[salt.length + 4];
        System.arraycopy(salt, 0, saltWithIndex, 0,  salt.length);
        saltWithIndex[salt.length] = (byte)((i >> 24) & 0xFF);
        saltWithIndex[salt.length + 1] = (byte)((i >> 16) & 0xFF);
        saltWithIndex[salt.length + 2] = (byte)((i >> 8) & 0xFF);
        saltWithIndex[salt.length + 3] = (byte)(i & 0xFF);
        byte[] out = hmac(password, saltWithIndex);
        byte[] pr = out;
        for (int j = 2; j <= c; j++){
            pr = hmac(password, pr);
            out = xorBytes(out, pr);
        }
        return out;
    }

    private static byte[] hmac(byte[] key, byte[] msg) {
        return CryptoHelper.hmacGost(key, msg);
    }

    /**
     * The output length follows first, so second must be at least as long.
     */
    private static byte[] xorBytes(byte[] first, byte[] second){
        byte[] out = new byte[first.length];
        for (int i = 0; i < first.length; i++){
            out[i] = (byte) (first[i] ^ second[i]);
        }
        return out;
    }

    public static byte[] deriveKey(byte[] password, byte[] salt, int c, int dkLen) {
        byte[] block;
        try {
            AppLogger.logVerbose(TAG, "c = " + c + "; dkLen = " + dkLen);
            // l is the number of blocks and r is the number of bytes taken from the last one.
            // dkLen 40 gives l = 2 and r = 8; dkLen 64 gives l = 2 and r = 32.
            int l = (int) Math.ceil(dkLen / 32.0);
            int r = dkLen - 32 * (l - 1);
            AppLogger.logVerbose(TAG, "l = " + l + "; r = " + r);

            int i = 1;
            byte[] dk = new byte[dkLen];
            // pad the password with zeros to a multiple of 32 bytes
            if (password.length % 32 != 0) {
                // A 10-byte password becomes 32 bytes and a 33-byte one becomes 64. An empty
                // password is left as is, because 0 % 32 is 0.
                byte[] pwd = new byte[password.length + 32 - (password.length % 32)];
                Arrays.fill(pwd, (byte) 0);
                System.arraycopy(password, 0, pwd, 0, password.length);
                password = pwd;
            }

            while (i <= l) {
                block = computeBlock(password, salt, c, i);
                System.arraycopy(block, 0, dk, (i - 1) * 32, (i==l) ? r : 32);
                i++;
            }
            return dk;
        } catch (Exception e) {
            // Any failure, including a null password or salt, yields null rather than an
            // exception, so callers must check the result.
            AppLogger.logErrorException(TAG, "Caught exception computing PBKDF2, returning null instead of DK", e);
            return null;
        }
    }
}
