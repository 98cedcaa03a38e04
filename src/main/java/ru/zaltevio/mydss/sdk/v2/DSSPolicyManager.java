package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicyNetworkCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSPolicySignServerNetworkCallback;

/**
 * Менеджер политик сервера электронной подписи.
 * Содержит методы для получения информации о параметрах, настроенных на сервере DSS.
 */
public final class DSSPolicyManager {

    /**
     * Запрос на сервер, получение доступных настроек сервера DSS.
     *
     * @param dssUser         {@link DSSUser}
     * @param networkCallback {@link DSSPolicyNetworkCallback} Callback для получения информации о параметрах, настроенных на сервере DSS
     */
    public static void getDSSParams(
            DSSUser dssUser,
            DSSPolicyNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSPolicyManager", "getDSSParams() for " + dssUser);
        // Only the user's serviceUrl is used. The call is the same as getDSSParams with that URL.
        NetworkManager.getInstance().requestPolicy(
                dssUser.serviceUrl,
                networkCallback);
    }

    /**
     * Параметры подписи документов на сервере.<br>
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param networkCallback {@link DSSPolicySignServerNetworkCallback} Callback для получения параметров подписи документов
     *                        на сервере
     */
    public static void getDSSSignParams(
            DSSUser dssUser,
            DSSPolicySignServerNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSPolicyManager", "getDSSSignParams() for " + dssUser);
        // false selects the basic variant. getDSSSignParamsExtended differs only by passing true.
        NetworkManager.getInstance().requestPolicySignServer(
                dssUser,
                false,
                networkCallback);
    }

    /**
     * Расширенный вариант {@link #getDSSSignParams(DSSUser, DSSPolicySignServerNetworkCallback)}.
     *
     * @param dssUser         {@link DSSUser} Электронный идентификатор пользователя
     * @param networkCallback {@link DSSPolicySignServerNetworkCallback} Callback для получения параметров подписи документов
     */
    public static void getDSSSignParamsExtended(
            DSSUser dssUser,
            DSSPolicySignServerNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSPolicyManager", "getDSSSignParamsExtended() for " + dssUser);
        NetworkManager.getInstance().requestPolicySignServer(
                dssUser,
                true,
                networkCallback);
    }

    /**
     * Запрос на сервер, получение доступных настроек сервера DSS.
     *
     * @param serviceURL      адрес сервера DSS
     * @param networkCallback {@link DSSPolicyNetworkCallback} Callback для получения информации о параметрах, настроенных
     *                        на сервере DSS
     */
    public static void getDSSParams(
            String serviceURL,
            DSSPolicyNetworkCallback networkCallback) {
        AppLogger.logInvoked("DSSPolicyManager", "getDSSParams() for " + serviceURL);
        // This form needs only the server address and no DSSUser.
        NetworkManager.getInstance().requestPolicy(
                serviceURL,
                networkCallback);
    }
}
