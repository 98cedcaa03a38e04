/*
 * Process-wide holder for a single Koin application. startKoin must run before loadModule or get.
 * Starts and module loads are serialized on the object, and a second start throws.
 */
package app.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.error.KoinAppAlreadyStartedException
import org.koin.core.module.Module

object KoinHolder : KoinGateway {

    private var koin: Koin? = null

    private var koinApplication: KoinApplication? = null

    private fun storeApplication(koinApplication: KoinApplication) {
        if (koin != null) {
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        }
        this.koinApplication = koinApplication
        this.koin = koinApplication.koin
    }

    override fun startKoin(appDeclaration: (KoinApplication) -> Unit): KoinApplication =
        synchronized(this) {
            val app = KoinApplication.init()
            // Stored before appDeclaration runs, so get already works inside the declaration.
            storeApplication(app)
            appDeclaration(app)
            app.createEagerInstances()
            app
        }

    override fun loadModule(module: Module) =
        synchronized(this) {
            get().loadModules(listOf(module))
        }

    /**
     * Not synchronized; throws IllegalStateException before startKoin.
     */
    override fun get(): Koin =
        checkNotNull(koin) { "KoinApplication has not been started" }
}
