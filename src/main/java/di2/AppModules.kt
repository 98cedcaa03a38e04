/*
 * Merges several Koin modules into one module, which the next line exposes as a single value.
 */
package di2

import org.koin.core.module.Module
import org.koin.dsl.module
import di.DatabaseModule
import di.NetworkModule
import di.RepositoryModule
import di.RepositoryModule2
import di.SecurityModule
import di.ServicesModule
import di.StorageModule

object AppModules {
    val module: Module = module {
        listOf(NetworkModule, ServicesModule, DatabaseModule, SecurityModule, RepositoryModule2, di.AppModules, StorageModule,
            RepositoryModule
        ).forEach {
            // Each listed module declares its definitions into this one, in list order.
            it.declare(this)
        }
    }
}
