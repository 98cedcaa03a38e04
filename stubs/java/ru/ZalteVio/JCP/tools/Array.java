// Stand-in for the GOST crypto provider's array helpers (the maker's library is not served).
package ru.ZalteVio.JCP.tools;

public final class Array {
    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }
}
