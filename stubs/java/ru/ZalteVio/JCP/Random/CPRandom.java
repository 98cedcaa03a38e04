// Stand-in for the GOST crypto provider's random generator (the maker's library is not served): its start check
// draws from the JDK's SecureRandom and fails when two draws repeat.
package ru.ZalteVio.JCP.Random;

import java.security.SecureRandom;
import java.util.Arrays;

public final class CPRandom {
    public static void check() {
        SecureRandom random = new SecureRandom();
        byte[] a = new byte[32], b = new byte[32];
        random.nextBytes(a);
        random.nextBytes(b);
        if (Arrays.equals(a, b)) throw new IllegalStateException("The random source repeats itself");
    }
}
