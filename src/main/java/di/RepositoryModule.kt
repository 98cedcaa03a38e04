package di

import app.navigation.NavHost
import app.navigation.Navigable
import app.navigation.Router
import org.koin.core.module.Module

object RepositoryModule : ModuleDeclaration {

    override fun declare(appModule: Module) {
        // Each definition is registered as a singleton in the root scope
        appModule.single<NavHost<Router>> { NavHost.createDefault() }

        // The router and holder below are both taken from the NavHost instance declared above. Its
        // type argument must match the Router used in these lookups.
        appModule.single<Router> { get<NavHost<Router>>().router }

        appModule.single<Navigable> { get<NavHost<Router>>().navigable }
    }
}
