// Stand-in for the GOST CSP's revocation-check provider "RevCheck" (the maker's library is not served): the JDK's PKIX
// validator checks revocation itself (com.sun.security.enableCRLDP), so this provider only has to be registrable.
package ru.ZalteVio.reprov;

import java.security.Provider;

public final class RevCheck extends Provider {
    public RevCheck() {
        super("RevCheck", "1.0", "revocation checks by the JDK's PKIX validator");
    }
}
