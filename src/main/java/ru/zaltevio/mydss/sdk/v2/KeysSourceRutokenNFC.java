/*
 * Models a card keys source with a fixed PIN and an optional PUK, reporting the rutokenNFC
 * identifier and a media name pattern through its interface methods. The static listCardContainers
 * asks the native library for container names with provider type 80, accepts the listing only when
 * the native status is 259, and keeps just the names with the SCARD\ prefix.
 */
package ru.zaltevio.mydss.sdk.v2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.zaltevio.mydss.sdk.v2.core.DSSNativeLibraryWrapper;

public final class KeysSourceRutokenNFC implements KeysSource, KeysSourcePinAccessible, KeysSourcePukInitializable, KeysSourceMediaQuerable, KeysSourceNFCRequirable {
    private final String pin;
    private String puk;

    /**
     * Constructs new card keys source with specified PIN code
     * @param pin card PIN code
     */

    public KeysSourceRutokenNFC(@NonNull String pin) {
        this.pin = pin;
        // The PUK stays null, and getPuk returns null, until setPuk supplies one.
        this.puk = null;
    }

    public static @Nullable ArrayList<String> listCardContainers() {
        AppLogger.logInvoked("KeysSourceRutokenNFC", "listCardContainers()");

        // One-element array that the native call writes its status into; the status is read back
        // from index 0.
        int[] result = new int[1];
        String containers[] = DSSNativeLibraryWrapper.listKeys(null, 80, result);
        AppLogger.logInfo("KeysSourceRutokenNFC", "result listKeys is " + result[0]);
        if (result[0] != 259)
            return null;

        AppLogger.logInfo("KeysSourceRutokenNFC", "All containers size is " + containers.length);
        ArrayList<String> cardContainers = new ArrayList<>();
        for (String container : containers) {
            // The Java literal holds a single backslash, so a name such as SCARD\x is kept; the
            // check is case-sensitive.
            if (container.startsWith("SCARD\\"))
                cardContainers.add(container);
        }
        AppLogger.logInfo("KeysSourceRutokenNFC","Card containers size is " + cardContainers.size());

        return cardContainers;
    }

    @Override
    public KeysSourceIdentifier getIdentifier() {
        return KeysSourceIdentifier.rutokenNFC;
    }

    @Override
    public String getMediaFilter() {
        return "(rutoken_fkc).*";
    }

    @Override
    public String getPin() {
        return pin;
    }

    @Override
    public String getPuk() {
        return puk;
    }

    /**
     * Sets card PUK code.
     * @param puk card PUK code
     */
    @Override
    public void setPuk(@Nullable String puk) {
        this.puk = puk;
    }
}
