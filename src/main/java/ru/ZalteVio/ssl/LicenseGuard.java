package ru.ZalteVio.ssl;

import java.util.Random;

import javax.net.ssl.SSLException;

import ru.ZalteVio.JCP.tools.LicenseException;
import ru.ZalteVio.JCP.tools.Platform;

/** Класс содержит методы для проверки лицензии.
 */
public final class LicenseGuard {

    private static final String LICENSE_FAILURE_MESSAGE = "Java TLS license check failed: ";

    /** Интервал проверки лицензии при повторных входах. */
    private static final long CHECK_INTERVAL_MS = 3600000L;

    /** Время последней проверки в isLicensed в мс. */
    private static long lastCheckTime;

    /** Результат последней проверки в isLicensed.*/
    private static boolean lastCheckResult;

    /** Производит проверку лицензии. При неудачной
     * проверке генерируется исключение.
     * @param authContext  Контекст аутентификации.
     * @param needControl  Признак необходимости проверки.
     * @throws SSLException  Проверка лицензии не прошла успешно.
     */
    public static void checkLicense(
            SSLContextImpl authContext,
            boolean needControl) {
        try {
            // No check runs when needControl is false or on Android; only an info message is
            // logged.
            if (needControl && !Platform.isAndroid) {
                if (authContext == null)
                    throw new SSLException("No Authentication context given");
                try {
                    new ServerLicense().check(authContext);
                } catch (LicenseException ex) {
                    SSLLogger.fatal(
                            LICENSE_FAILURE_MESSAGE + ex.getMessage());
                    throw new SSLException(
                            LICENSE_FAILURE_MESSAGE + ex.getMessage());
                }
            } else {
                SSLLogger.info("License initControl disabled!");
            }
        } catch (Throwable t) {
            // SSLException пробрасывается без объявления в сигнатуре
            throw sneakyThrow(t);
        }
    }

    /** Производит проверку лицензии.
     * @return  Если true - лицензия корректна.
     */
    public synchronized static boolean verifyLicense(
            SSLContextImpl authContext,
            boolean needControl){
        // Получить количество сессий с идентификаторами в кэше.
        int sessionsAmount =
            ((SSLSessionContextImpl )authContext
                .engineGetServerSessionContext()).getSessionsAmount();
        Random r = new Random();
        // Полная проверка - принудительно либо случайно,
        // с вероятностью 1/(число сессий + 1).
        boolean verify = needControl || (r.nextInt(sessionsAmount + 1) == 0);
        // With 3 cached sessions the full check runs 1 time in 4; with 0 sessions it always runs.
        // authContext must be non-null, since it is dereferenced above.
        ServerLicense lic = new ServerLicense();
        if (verify) {
            try {
                lic.check(authContext);
            } catch (LicenseException e) {
                SSLLogger.fatal(
                        LICENSE_FAILURE_MESSAGE, e.getMessage() );
                if (Platform.isAndroid) {
                    SSLLogger.fatal(
                    "Use of Server Socket unavailable in OS Android!"
                );
                }
                return false;
            }
        } else if (lic.verifyAmount(authContext) != 0) {
            // Otherwise only the cheaper verifyAmount runs, and any non-zero result means failure.
            return false;
        }
        return true;
    }

    /**
     * Проверяет лицензию не чаще одного раза за интервал.
     * @param   authContext контекст аутентификации.
     * @return true - если  лицензия прошла проверку.
     */
    public synchronized static boolean isLicensed(
        SSLContextImpl authContext) {
        long currentTime = System.currentTimeMillis();
        // Within one hour (3,600,000 ms) the last result is reused, including a failure. Because
        // lastCheckTime starts at 0, the first call always verifies.
        if (currentTime - lastCheckTime < CHECK_INTERVAL_MS) {
            return lastCheckResult;
        }// if
        // This always forces the full check rather than the random one.
        boolean licensed = verifyLicense(authContext, true);
        lastCheckTime = currentTime;
        lastCheckResult = licensed;
        return licensed;
    }// isLicensed()

    /**
     * This rethrows any Throwable without declaring it. At the call site T is inferred as
     * RuntimeException, so the cast is unchecked and the return never happens.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

} // LicenseGuard
