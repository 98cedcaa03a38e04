package di

import ad.ApplicationSettings
import org.koin.core.module.Module

/**
 * The app's settings store, injected by the root screen, the users list, the network headers and the backup.
 */
object SecurityModule : ModuleDeclaration {

    override fun declare(appModule: Module) {
        appModule.single<ApplicationSettings> { ApplicationSettings(get(), get()) }
    }
}
