// Stand-in for the SDK's native libraries (libdsswrapper, libpkcs11ecpwrapper, libroot: a device-side engine that is not
// served): a Robolectric shadow of DSSNativeLibraryWrapper for the tests and the start, with the native members the
// running code calls so far. Tests and the start name it in @Config(shadows = ...) or robolectric.properties.
package ru.zaltevio.mydss.sdk.v2.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DSSNativeLibraryWrapper.class)
public class ShadowDSSNativeLibraryWrapper {
    private static volatile int logLevel;

    /** The shadowed libraries are present: both wrappers load, libroot (optional) doesn't, so rootLoaded stays false. */
    @Implementation
    protected static boolean loadLibraries() {
        return true;
    }

    @Implementation
    protected static void setLogLevel(int mask) {
        logLevel = mask;
    }

}
