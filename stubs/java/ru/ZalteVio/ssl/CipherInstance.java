// Stand-in for the GOST TLS provider's record cipher (the maker's library is not served): a JDK Cipher of the bulk
// cipher's transformation, set up with the key and IV (a GCM parameter of 128 bits for AEAD ciphers).
package ru.ZalteVio.ssl;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

final class CipherInstance {
    private Cipher cipher;

    private CipherInstance(Cipher cipher) {
        this.cipher = cipher;
    }

    /** A cipher that could not be set up with this key and IV is not available. */
    static CipherInstance create(HandshakeContext context, BulkCipher bulk, SecretKey key, IvParameterSpec iv, SecureRandom random,
            KeyMaterial keyMat, int protocolVersion, boolean isEncrypted) throws NoSuchAlgorithmException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(bulk.transformation);
        } catch (NoSuchPaddingException e) {
            throw new NoSuchAlgorithmException(e);
        }
        AlgorithmParameterSpec params = bulk.type == CipherType.AEAD_CIPHER ? new GCMParameterSpec(128, iv.getIV()) : iv;
        try {
            cipher.init(isEncrypted ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, params, random);
        } catch (GeneralSecurityException e) {
            cipher = null;
        }
        return new CipherInstance(cipher);
    }

    boolean isAvailable() {
        return cipher != null;
    }

    void dispose() {
        cipher = null;
    }
}
