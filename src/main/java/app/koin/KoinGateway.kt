/*
 * Contract for starting one Koin application, loading modules into it and reading it back.
 */
package app.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.module.Module

interface KoinGateway {
    fun startKoin(appDeclaration: (KoinApplication) -> Unit): KoinApplication
    fun loadModule(module: Module)
    fun get(): Koin
}
