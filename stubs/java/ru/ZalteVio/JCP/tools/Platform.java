// Stand-in for the GOST crypto provider's platform facts (the maker's library is not served): whether it runs on
// Android's runtime.
package ru.ZalteVio.JCP.tools;

public final class Platform {
    public static final boolean isAndroid = "Dalvik".equals(System.getProperty("java.vm.name"));
}
