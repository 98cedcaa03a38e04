// Stand-in for the GOST crypto provider's self-test (the maker's library is not served): the GOST R 34.11-2012 digest
// it hands on to must be there, and a class it checks must be one of the provider's own.
package ru.ZalteVio.JCP.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

final class SelfTester_JCP {
    static void check() throws NoSuchAlgorithmException {
        MessageDigest.getInstance("GOST3411-2012-256", new BouncyCastleProvider());
    }

    static void checkClass(Class c) {
        if (!c.getName().startsWith("ru.ZalteVio.")) throw new SecurityException(c.getName() + " is not a class of the provider");
    }
}
