package app.koin

import org.koin.core.KoinApplication
import org.koin.core.module.Module

/**
 * Thin forwarders; each call goes through KoinHolder and nothing is cached here.
 */
fun startKoin(appDeclaration: (KoinApplication) -> Unit): KoinApplication {
    return KoinHolder.startKoin(appDeclaration)
}

/**
 * Loading a module before startKoin fails in KoinHolder.get().
 */
fun loadModule(module: Module) {
    KoinHolder.loadModule(module)
}
