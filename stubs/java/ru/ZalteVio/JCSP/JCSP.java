// Stand-in for the GOST CSP's JCA provider "JCSP" (the maker's library is not served): the algorithms the SDK asks for
// by name, handed on to BouncyCastle (GOST R 34.10/34.11-2012); "CertStore" is a PKCS#12 store of trusted certificates.
package ru.ZalteVio.JCSP;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;

import ru.ZalteVio.JCP.spec.NameAlgIdSpec;
import ru.ZalteVio.JCSP.params.PasswordParamsSpec;

/**
 * Maps four JCA names onto BouncyCastle classes or the nested generator. That generator ignores
 * the key size and SecureRandom it is given, though the KeyPairGeneratorSpi contract has a
 * provider use both. It also never reads the stored password, so each pair comes from BouncyCastle
 * with a default SecureRandom.
 */
public final class JCSP extends Provider {
    public JCSP() {
        super("JCSP", "1.0", "GOST algorithms handed on to BouncyCastle");
        put("KeyStore.CertStore", "org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi$BCPKCS12KeyStore");
        put("MessageDigest.GOST3411_2012_256", "org.bouncycastle.jcajce.provider.digest.GOST3411$Digest2012_256");
        put("Mac.HMAC_GOSTR3411_2012_256", "org.bouncycastle.jcajce.provider.digest.GOST3411$HashMac2012_256");
        put("KeyPairGenerator.GOST3410_2012_256", KeyPairGenerator2012.class.getName());
    }

    /** GOST R 34.10-2012 (256) key pairs; a NameAlgIdSpec picks the curve by name, a PasswordParamsSpec is the container's. */
    public static final class KeyPairGenerator2012 extends KeyPairGeneratorSpi {
        private final KeyPairGenerator bc;
        private String curve = "Tc26-Gost-3410-12-256-paramSetA";
        private char[] password;

        public KeyPairGenerator2012() throws Exception {
            bc = KeyPairGenerator.getInstance("ECGOST3410-2012", new BouncyCastleProvider());
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof NameAlgIdSpec) {
                String name = ((NameAlgIdSpec) params).getName();
                if (name.startsWith("Tc26")) curve = name;
            } else if (params instanceof PasswordParamsSpec) {
                password = ((PasswordParamsSpec) params).getPassword();
            } else {
                throw new InvalidAlgorithmParameterException("Unsupported parameters " + params);
            }
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                bc.initialize(new ECNamedCurveGenParameterSpec(curve));
                return bc.generateKeyPair();
            } catch (InvalidAlgorithmParameterException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
