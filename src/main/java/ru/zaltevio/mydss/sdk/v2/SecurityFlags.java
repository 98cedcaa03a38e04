/*
 * Static device checks that read the context from _MyDssCore. They detect root through RootBeer,
 * find a listed antivirus either installed on the device or bundled into this app, and scan
 * installed packages against a fixed blacklist. Failures are logged and turned into fixed answers
 * instead of exceptions: a throwing root check counts as not rooted, a failed package scan counts
 * as antivirus present, and the blacklist search returns what it found so far. The methods share
 * no mutable state and can be called in any order.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.scottyab.rootbeer.RootBeer;

final class SecurityFlags {
    // Список пакетов из чёрного списка
    private static final List<String> blacklistedPackages = new ArrayList<String>() {{
        // Compared as exact, case-sensitive package names by List.contains in findBlacklistedApps.
        add("com.teamviewer.quicksupport.market");
        add("com.teamviewer.host.market");
        add("com.teamviewer.pilot");
    }};

    /**
     * Проверка на ROOT доступ
     *
     * @return true при наличии ROOT доступа, иначе false.
     */
    protected static boolean isRooted() {
        AppLogger.logDebug("SecurityManager", "Checking root access");
        RootBeer rootBeerLib = new RootBeer(_MyDssCore.getContext());
        // Логирование RootBeer включается, только если установлены все четыре младших бита уровня логирования
        rootBeerLib.setLogging((AppLogger.getLevel() & 0xf) == 15);
        // Throwable is caught, so errors raised by the library as well as exceptions count as not
        // rooted.
        try {
            return rootBeerLib.isRootedWithoutBusyBoxCheck();
        } catch (Throwable th) {
            AppLogger.logErrorException("SecurityManager", "Cannot check root access", th);
            return false;
        }
    }

    /**
     * Антивирус встроен в приложении?
     *
     * @param context Контекст приложения
     * @return true, если найдена встроенная библиотека антивируса, в ином случае false
     */
    private static boolean hasBuiltInAntivirus(Context context) {
        try {
            PackageManager pm = context.getPackageManager();

            // getIdentifier returns 0 when a raw resource does not exist, so a non-zero value
            // means that resource is packaged.
            int bases = context.getResources().getIdentifier("bases", "raw", context.getPackageName());
            int avBases = context.getResources().getIdentifier("avbases", "raw", context.getPackageName());

            AppLogger.logDebug("SecurityManager", "Built-in antivirus resources ids: " + bases + ";" + avBases);

            // Эвристика: ресурсы антивирусных баз (bases или avbases).
            boolean hasBaseResources = bases != 0 || avBases != 0;
            if (!hasBaseResources) return false;

            // Если ресурсы найдены, ищем встроенную нативную библиотеку
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            String libLocation = info.nativeLibraryDir;
            AppLogger.logDebug("SecurityManager", "Antivirus native libs dir: " + libLocation);
            // A missing path, or listFiles returning null for a path that is not a readable
            // directory, both count as not built in.
            if (libLocation == null) return false;
            File libFile = new File(libLocation);
            File[] antivirusLibs = libFile.listFiles();
            if (antivirusLibs == null) return false;

            for (File avlib : antivirusLibs) {
                String libName = avlib.getName();
                AppLogger.logDebug("SecurityManager", "Antivirus lib detected " + libName);
                // The name match ignores case, and the first matching file ends the scan with
                // true.
                if (libName.equalsIgnoreCase("libapp_services.so")) { // app_services
                    AppLogger.logDebug("SecurityManager", "KFP lib found: " + libName);
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            // Any exception here counts as not built in.
            AppLogger.logErrorException("SecurityManager", "Caught an exception while checking if the antivirus is built in the app", ex);
            return false;
        }
    }

    /**
     * Проверка на наличие антивируса Kaspersky на устройстве или в приложении
     *
     * @return true при наличии антивируса, в ином случае false
     */
    protected static boolean hasAntivirusInstalled() {
        AppLogger.logDebug("SecurityManager", "Checking if an antivirus is installed");

        Context context = _MyDssCore.getContext();
        if (context == null) {
            AppLogger.logError("SecurityManager", "App context is not passed or lost, cannot check for dangerous apps");
            return false;
        }
        // Becomes true once a listed package is found; otherwise it stays false until the built-in
        // check runs.
        boolean vaccined = false;

        // Only these two exact package names count as an installed antivirus.
        List<String> unfixedPackageNames = new ArrayList<>(Arrays.asList(
                "com.kaspersky.kes",
                "com.kms.free"
        ));

        try {
            PackageManager pm = context.getPackageManager();
            for (PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS)) {
                // A listed package matches only if it also reports requested permissions; one
                // whose requestedPermissions is null is skipped.
                if (pi != null && pi.requestedPermissions != null && unfixedPackageNames.contains(pi.packageName)) {
                    vaccined = true;
                    break;
                }
            }
            if (!vaccined) {
                // Установленного антивируса нет — проверяем встроенный в приложение
                vaccined = hasBuiltInAntivirus(context);
            }
        } catch (Exception ex) {
            AppLogger.logError("SecurityManager", "Virus installation checkup has failed");
            // A failed scan is treated as an antivirus being present, unlike the false returned
            // for a missing context.
            vaccined = true;
        }
        return vaccined;
    }

    /**
     * Returns a map from package name to its user-visible label. It is empty when the context is
     * missing or nothing matches. If the scan throws partway, entries found before the failure are
     * kept.
     */
    static HashMap<String, String> findBlacklistedApps() {
        AppLogger.logDebug("SecurityManager", "Checking apps from black list");

        HashMap<String, String> blacklistApps = new HashMap<>();

        Context context = _MyDssCore.getContext();
        if (context == null) {
            AppLogger.logError("SecurityManager", "App context is not passed or lost, cannot check for apps from the black list");
            return blacklistApps;
        }

        try {
            PackageManager pm = context.getPackageManager();
            for (PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS)) {
                if (pi != null && blacklistedPackages.contains(pi.packageName)) {
                    final String applicationName = pm.getApplicationLabel(pi.applicationInfo).toString();

                    blacklistApps.put(pi.packageName, applicationName);

                    AppLogger.logWarn("SecurityManager", "App from black list found: package = " + pi.packageName + ", applicationName = " + applicationName);
                }
            }
            AppLogger.logDebug("SecurityManager", "Finished searching for apps from black list");
        } catch (Exception ex) {
            AppLogger.logErrorException("SecurityManager", "Failed to obtain apps from black list", ex);
        }

        return blacklistApps;
    }
}
