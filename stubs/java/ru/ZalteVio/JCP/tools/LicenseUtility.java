// Stand-in for the GOST crypto provider's construction of its licence object (the maker's library is not served).
package ru.ZalteVio.JCP.tools;

import java.lang.reflect.InvocationTargetException;

final class LicenseUtility {
    static <T> T constructLicenseObject(Class<T> type)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return type.getDeclaredConstructor().newInstance();
    }
}
