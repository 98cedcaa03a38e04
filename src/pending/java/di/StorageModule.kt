package di

import android.content.Context
import utils.ResourceManager

object StorageModule : ModuleDeclaration {

    /**
     * ResourceManager is built from the same Context entry that NetworkHandler and NetworkMonitor
     * take in NetworkModule.
     */
    override fun declare(appModule: ea.a_2) {
        // регистрация синглтона в модуле
        val resourceManagerFactory = ca.d_2(
            ba.a_2(
                ha.c_2.e.a(),
                ResourceManager::class,
                null,
                { scope: ia.a_2, _: fa.a_2 -> ResourceManager(scope.c(Context::class, null, null)) },
                ba.d_2.Singleton,
                emptyList()
            )
        )
        appModule.f(resourceManagerFactory)
        if (appModule.e()) {
            appModule.g(resourceManagerFactory)
        }
        Pair(appModule, resourceManagerFactory)
    }
}
