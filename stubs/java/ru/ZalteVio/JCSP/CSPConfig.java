// Stand-in for the GOST CSP library's configuration entry (the maker's library is not served): it prepares the CSP
// work directory; the algorithms come from BouncyCastle through the JCSP provider of this folder.
package ru.ZalteVio.JCSP;

import android.content.Context;

import java.io.File;

import ru.alrotia.ACSP.tools.license.ACSPLicense;

public final class CSPConfig {
    private static final ProviderInfo info = new ProviderInfo();

    /** 0 when the work directory &lt;dataDir&gt;/alrotia/etc exists or was made, 1 without a context, 4 when it can't be made. */
    public static int init(Context context) {
        if (context == null) return 1;
        CSPInternalConfig.context = context.getApplicationContext();
        File etc = new File(context.getDataDir(), "alrotia/etc");
        return etc.isDirectory() || etc.mkdirs() ? 0 : 4;
    }

    public static ProviderInfo getCSPProviderInfo() {
        return info;
    }

    public static final class ProviderInfo {
        public Object getLicense() {
            return new ACSPLicense();
        }
    }
}
