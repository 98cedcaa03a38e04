package di

import org.koin.core.module.Module
import app.dss.servers.DssServerSource
import app.coroutines2.DssListLoader
import ad.ApplicationSettings
import app.ui2.NetworkErrorMapper

/**
 * DI module
 */
object RepositoryModule2 : ModuleDeclaration {

    /**
     * DssListLoader takes DssServerSource and NetworkErrorMapper, which are declared in NetworkModule, so
     * that module has to be declared alongside this one.
     */
    override fun declare(appModule: Module) {
        // регистрация синглтона в модуле
        appModule.single<DssListLoader> { DssListLoader(get<DssServerSource>(), get<ApplicationSettings>(), get<NetworkErrorMapper>()) }
    }
}
