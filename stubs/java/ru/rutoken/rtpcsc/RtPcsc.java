// Stand-in for the Rutoken PC/SC bridge (Aktiv's Rutoken SDK, not served), the NFC token reader service that takes the
// app's context, and for the NFC token itself (a device): `token` is the token held to the phone (null: none), its
// PINs, key containers and certificates kept in memory; the SDK's native stand-in (ShadowDSSNativeLibraryWrapper)
// reads and writes them as the PKCS#11 library would, so what the code reads back is what it wrote.
package ru.rutoken.rtpcsc;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RtPcsc {
    private static Context appContext;

    /** The token held to the phone's NFC reader; null while none is. */
    public static volatile Token token;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /** An NFC token: its serial number, user PIN, PUK (null until the token is initialised), containers by name. */
    public static final class Token {
        public final String serial;
        public String pin;
        public String puk;
        /** Key containers' private keys, and the certificates written beside them, by container name. */
        public final Map<String, byte[]> keys = new ConcurrentHashMap<>();
        public final Map<String, byte[]> certificates = new ConcurrentHashMap<>();

        public Token(String serial, String pin, String puk) {
            this.serial = serial;
            this.pin = pin;
            this.puk = puk;
        }

        /** The full name of the token's container {@code id}: SCARD\media\id, the media named by the serial. */
        public String containerName(String id) {
            return "SCARD\\rutoken_fkc_" + serial + "\\" + id;
        }
    }
}
