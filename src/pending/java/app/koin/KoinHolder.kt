package app.koin

import org.koin.core.error.KoinAppAlreadyStartedException

object KoinHolder : KoinGateway {

    private var koin: y9.a_2? = null

    private var koinApplication: y9.b_2? = null

    private fun storeApplication(koinApplication: y9.b_2) {
        // Only one start is allowed; a second call throws before replacing anything.
        if (koin != null) {
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        }
        this.koinApplication = koinApplication
        this.koin = koinApplication.c()
    }

    override fun startKoin(appDeclaration: (y9.b_2) -> Unit): y9.b_2 =
        synchronized(this) {
            val app = y9.b_2.a()
            // Stored before appDeclaration runs, so a start whose declaration throws still counts
            // and blocks retries.
            storeApplication(app)
            appDeclaration(app)
            app.b()
            app
        }

    override fun loadModule(module: ea.a_2) =
        synchronized(this) {
            get().f(listOf(module))
        }

    /**
     * Throws IllegalStateException until startKoin has stored an application.
     */
    override fun get(): y9.a_2 =
        checkNotNull(koin) { "KoinApplication has not been started" }
}
