package di2

import di.AppModule
import di.DatabaseModule
import di.NetworkModule
import di.RepositoryModule
import di.RepositoryModule2
import di.SecurityModule
import di.ServicesModule
import di.StorageModule

object AppModules {
    val module: ea.a_2 = ka.b_2.b {
        listOf(NetworkModule, ServicesModule, DatabaseModule, SecurityModule, RepositoryModule2, AppModule, StorageModule,
            RepositoryModule
        ).forEach {
            // Each listed module declares its definitions into this one combined module, in list
            // order.
            it.declare(this)
        }
    }
}
